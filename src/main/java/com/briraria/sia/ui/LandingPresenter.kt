/*
 * Drives the landing screen. It fetches pop-up ads and IP details through RxJava, wires socket.io
 * listeners for flight updates and live location sharing, follows device location with the fused
 * provider, and registers landmark geofences. setUpSocket must run first, because it stores the
 * socket that the sharing listeners use, fills the geofence list and creates the geofencing
 * client. Sharing joins a link with setUpShareSocket and keeps the link id so that a reconnect
 * rejoins it; it ends when a stopsharing or linkstatus event removes the tracking listeners. The
 * IP lookup leads to a Firebase token request, and then the user's details are posted with that
 * token.
 */
package com.briraria.sia.ui

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.indooratlas.android.sdk.IALocation
import com.mapbox.mapboxsdk.geometry.LatLng
import com.briraria.sia.api.ApiAds
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.IpDetail
import com.briraria.sia.model.LoginResponse
import com.briraria.sia.model.ShareLinkResponse
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.model.User
import com.briraria.sia.receivers.GeofenceBroadcastReceiver
import com.briraria.sia.utils.AppConstant
import com.briraria.sia.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.socket.client.Socket
import io.socket.emitter.Emitter
import kotlin.KotlinNullPointerException
import org.json.JSONArray
import org.json.JSONObject

class LandingPresenter : BaseMvpPresenterImpl<LandingContract.View>(),
    LandingContract.Presenter, OnCompleteListener<Void> {

    /**
     * Id of the link being shared; an empty string means no share is active, so the connect
     * listener skips rejoining.
     */
    private var linkId = ""
    /**
     * Set only by setUpSocket; the stopSharing and linkStatus listeners and checkLinkStatus read
     * it, and reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var socket: Socket
    private var mPendingGeofenceTask = PendingGeofenceTask.NONE
    private val mGeofenceList = ArrayList<Geofence>()
    /**
     * Cached by getGeofencePendingIntent, so every geofence request reuses one broadcast intent.
     */
    private var mGeofencePendingIntent: PendingIntent? = null
    private var mGeofencingClient: GeofencingClient? = null
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Kept so that stopLocation can remove exactly the callback that initLocation registered.
     */
    private lateinit var locationCallback: LocationCallback
    private var mLocationSettingsRequest: LocationSettingsRequest? = null


    /**
     * Tracks whether the user requested to add or remove geofences, or to do neither.
     */
    private enum class PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    override fun loadPopAds(airportCode: String, placeName: String, childPlaceName: String) {
        val apiAds = ApiManager.getAds(ApiAds::class.java)
        val map = hashMapOf<String, String>()
        map["appname"] = "sharjah"
        map["airportCode"] = "sharjah"
        map["placeName"] = placeName
        map["childPlaceName"] = childPlaceName
        val responseCall = apiAds.fetchAds(map)
        responseCall
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread because of observeOn, so the view can be touched
                // directly.
                getMView()?.showAds(it.data)
            }, {
                Log.d("TAG", "pop up ad error " + it.message)
            }
            )

    }

    private val flightUpdateEmitter = Emitter.Listener {
        // The first event argument must be a JSONObject; any other type throws ClassCastException,
        // and this listener does not catch it.
        val json = it[0] as JSONObject
        val updateFlight = Gson().fromJson<UpdateFlight>(
            json.toString(), object : TypeToken<UpdateFlight>() {
            }.type
        )
        getMView()?.updateFlight(updateFlight)
    }

    private val connected = Emitter.Listener {
        Log.e("TAG", "socket connected")
        // After a reconnect, a non-empty linkId makes the client send trackuser again, so the
        // server puts it back in the share room.
        if (linkId.isNotEmpty()) {
            setUpShareSocket(socket, linkId)
        }

        // Subscribes to flight updates for the single key "sharjah", sent as a one-element JSON
        // array; the replies arrive on the flightupdate event.
        socket.emit("flightupdates", JSONArray().put("sharjah"))
    }

    private val connectedAds = Emitter.Listener {
        Log.e("TAG", "connected mobile")
    }

    private val trackUser = Emitter.Listener { args ->
        val first: Any = args[0]
        Log.e("TAG", "track  with user id" + first);
        if (getMView() != null) {
            // A payload that is not a JSONObject is logged and dropped rather than passed to the
            // view.
            try {
                val json = args[0] as JSONObject
                getMView()?.trackUser(json)

            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
        }

    }

    private val updateUserInRoom = Emitter.Listener {

    }

    private val stopUpdate = Emitter.Listener {

    }

    private val userLeft = Emitter.Listener {

    }

    private val stopSharing = Emitter.Listener {
        if (getMView() != null) {
            val pref = getMView()?.context?.let { PreferenceHelper.defaultPrefs(it) }
            // Setting the stored share details to null lets the next screen start see that no
            // share is active.
            pref?.set("share_link_detail", null)
            getMView()?.stopTrack(2)
        }
        // Removing both tracking events stops further location pushes from reaching the view once
        // sharing has ended.
        socket.off("trackuserupdate")
        socket.off("updateusertrack")
    }

    val linkStatus = Emitter.Listener {
        // Clearing linkId here, unlike stopSharing, keeps the connect listener from rejoining the
        // link after a reconnect; the stored share details are left in place.
        linkId = ""
        if (getMView() != null) {
            getMView()?.stopTrack(2)
        }
        socket.off("trackuserupdate")
        socket.off("updateusertrack")
    }

    override fun setUpSocket(socket: Socket) {
        this.socket = socket
        socket.on("flightupdate", flightUpdateEmitter)
        socket.on(Socket.EVENT_CONNECT, connected)
        socket.connect()
        // Fills the geofence list and creates the client that addGeofences reads with !!, so
        // performPendingGeofenceTask throws if it is called before this method.
        populateGeofenceList()
        mGeofencingClient = getMView()?.context?.let { LocationServices.getGeofencingClient(it) }
    }

    fun setUpAdsSocket(socket: Socket) {
        socket.on(Socket.EVENT_CONNECT, connectedAds)
        socket.connect()
    }

    fun setUpShareSocket(socket: Socket, linkId: String) {
        this.linkId = linkId
        val params = JSONObject()
        params.put("link", linkId)
        // Embeds the logged-in user as a JSON string inside the JSON object, not as a nested
        // object.
        params.put("user", Gson().toJson(getUser()))
        socket.emit("trackuser", params)
    }


    private fun getUser(): User {
        val preferences = getMView()?.context?.let { PreferenceHelper.defaultPrefs(it) }
        // Reads the login response that was saved as JSON and returns its doc field as the current
        // user.
        val strLogin = preferences?.getString("Login_token_detail", null)
        val loginResponse = Gson().fromJson<LoginResponse>(
            strLogin, object : TypeToken<LoginResponse>() {
            }.type
        )
        return loginResponse.doc
    }


    fun trackUserUpdate(socket: Socket, iaLocation: IALocation, user: User, linkId: String) {
        val payload = JSONArray()
        val map = JSONObject()
        map.put("latitude", iaLocation.latitude)
        map.put("longitude", iaLocation.longitude)
        map.put("floor", iaLocation.floorLevel)
        map.put("link", linkId)
        map.put("user_id", user._id)
        map.put("user", Gson().toJson(user))
        map.put("name", user.first_name)


        payload.put(map)
        payload.put(user._id)


        // Sends the object with coordinates, floor, link and user fields, and the user again as a
        // JSON string.
        socket.emit("trackuserupdate", map)

    }

    @SuppressLint("MissingPermission")
    fun initLocation(context: Context) {
        val preferences = getMView()?.context?.let { PreferenceHelper.defaultPrefs(it) }
        // Replaced on every call, and stopLocation uses whichever client was created last.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationProviderClient
            .lastLocation
            .addOnSuccessListener {
            }
            .addOnFailureListener {}

        fusedLocationProviderClient
            .requestLocationUpdates(getLocationRequest(), object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    val lastLocation = locationResult.lastLocation
                    if (lastLocation != null) {

                        // Mapbox LatLng.distanceTo gives metres, so a fix 800 m from the fixed
                        // point gives true and one 1200 m away gives false.
                        val dist = LatLng(
                            lastLocation.latitude,
                            lastLocation.longitude
                        )
                            .distanceTo(LatLng(25.321679, 55.520778))

                        getMView()?.checkGeoFence(dist < 1000.0)
                        // Stores the same flag under "geo fence", so later reads see the result of
                        // the latest fix.
                        preferences?.set("geo fence", dist < 1000.0)
                    }
                }
            }.also { locationCallback = it }, null)

        // Has to run before requestLocationSetting; otherwise mLocationSettingsRequest is still
        // null and the settings check is skipped without any error.
        buildLocationSettingsRequest()
        requestLocationSetting(context)


    }

    /** Ends the updates initLocation started; the activity's onStart starts them again. */
    fun stopLocation() {
        // Guards against stopLocation being called before initLocation has registered a callback.
        if (::locationCallback.isInitialized) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * Receives the result of the addGeofences request, which registers this presenter as the
     * completion listener.
     */
    override fun onComplete(task: Task<Void>) {

    }

    private fun requestLocationSetting(context: Context) {
        val settingsClient = LocationServices.getSettingsClient(context)
        mLocationSettingsRequest?.let { request ->
            settingsClient
                .checkLocationSettings(request)
                .addOnFailureListener { exception ->
                    if ((exception as ApiException).statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            val rae = exception as ResolvableApiException
                            // The view's context must be a LandingActivity, and the result comes
                            // back to that activity with request code 888.
                            rae.startResolutionForResult(getMView()?.context as LandingActivity, 888)
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.i("TAG", "PendingIntent unable to execute request.")
                        }
                    }
                }
        }
    }

    /**
     * Builds the location settings request.
     */
    private fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(getLocationRequest())
        mLocationSettingsRequest = builder.build()

    }

    private fun getLocationRequest(): LocationRequest {
        val request = LocationRequest()
        // Asks for a fix every 10,000 ms but accepts one as often as every 5,000 ms, at high
        // accuracy.
        request.interval = 10000
        request.fastestInterval = 5000
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        return request
    }

    fun sendAdData(socket: Socket, jsonObject: JSONObject) {
        socket.emit("adsAnalytic", jsonObject)
    }


    fun checkLinkStatus() {
        // Registers the listener that clears linkId and stops tracking when the server reports the
        // link status.
        socket.on("linkstatus", linkStatus)
    }

    fun trackUser(socket: Socket) {
        // Sends each updateusertrack payload to the trackUser listener, which passes it to the
        // view.
        socket.on("updateusertrack", trackUser)
    }

    fun updateUserInRoom(socket: Socket) {
        socket.on("updateuserinroom", updateUserInRoom)
    }

    fun stopSharing(socket: Socket, linkId: String) {
        val json = JSONObject()
        json.put("link", linkId)
        // Only the link id is sent; the local cleanup happens in the listeners for this server's
        // replies.
        socket.emit("stopsharing", json)
    }

    fun stopUpdates(socket: Socket) {
        socket.on("stopupdates", stopUpdate)
    }

    fun userLeft(socket: Socket) {
        socket.on("userleft", userLeft)
    }

    private fun populateGeofenceList() {
        // Each landmark key becomes the geofence request id, so the broadcast receiver can tell
        // which landmark fired.
        for (entry in AppConstant.GEOFENCE_LANDMARKS.entries) {

            mGeofenceList.add(
                Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(entry.key)

                    // Set the circular region of this geofence.
                    .setCircularRegion(
                        entry.value.latitude,
                        entry.value.longitude,
                        1609f
                    )

                    // Set the expiration duration of the geofence. This geofence gets automatically
                    // removed after this period of time.
                    .setExpirationDuration(43200000L)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transition. We track entry and exit transitions.
                    .setTransitionTypes(
                        Geofence.GEOFENCE_TRANSITION_ENTER or
                                Geofence.GEOFENCE_TRANSITION_EXIT
                    )

                    // Create the geofence.
                    .build()

            )
        }
    }

    fun sharedStatus(linkId: String, token: String) {
        val map = hashMapOf<String, String>()
        map.put("link", linkId)
        map.put("token", token)

        // The !! throws when no view is attached, before any request is made.
        ApiManager.getClient(getMView()!!.context, ApiAuthentication::class.java)
            .shareStatus(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ShareLinkResponse>() {
                override fun onNext(shareLinkResponse: ShareLinkResponse) {
                    try {
                        getMView()?.linkShareStatus(shareLinkResponse.data)
                    } catch (e: KotlinNullPointerException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    try {
                        // A Throwable without a message makes !! throw KotlinNullPointerException,
                        // which is caught so that the error path does not crash.
                        getMView()?.showMessage(e.message!!)
                    } catch (e1: KotlinNullPointerException) {
                        e1.printStackTrace()
                    }
                }

                override fun onComplete() {

                }
            })

    }

    @SuppressLint("MissingPermission")
    private fun addGeofences() {
        try {
            // The pending intent and request are built fresh here, but the intent is reused once
            // it has been cached.
            mGeofencingClient!!.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                .addOnCompleteListener(this)
        } catch (securityException: SecurityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            Log.e("TAG", " Not accepting location permission")
        }

    }

    /**
     * Gets a PendingIntent to send with the request to add Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the broadcast receiver that handles geofence transitions.
     */
    private fun getGeofencePendingIntent(): PendingIntent {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent as PendingIntent
        }
        val intent = Intent(getMView()?.context, GeofenceBroadcastReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call for the same receiver updates
        // the extras of the same PendingIntent.
        mGeofencePendingIntent = PendingIntent.getBroadcast(
            getMView()?.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        return mGeofencePendingIntent as PendingIntent
    }

    fun performPendingGeofenceTask() {
        // The first check sets the task to ADD, so the second check always passes and each call
        // adds the geofences.
        if (mPendingGeofenceTask != PendingGeofenceTask.ADD) {
            mPendingGeofenceTask = PendingGeofenceTask.ADD
        }
        if (mPendingGeofenceTask == PendingGeofenceTask.ADD) {
            addGeofences()
        }
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private fun getGeofencingRequest(): GeofencingRequest {
        val builder = GeofencingRequest.Builder()
        // INITIAL_TRIGGER_ENTER sends an enter alert at once for any geofence the device is
        // already inside when it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        builder.addGeofences(mGeofenceList)
        return builder.build()
    }


    fun fetchIpDetail() {

        ApiManager.getRegion(ApiAds::class.java)
            .fetchIpDetail()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a response with status "success" reaches the view and starts the token and
                // user-detail chain; other responses are dropped.
                if (it.status == "success") {
                    getMView()?.showIpDetail(it)
                    fcmToken(it)
                }

            }, {
                Log.d("TAG", "ip address error " + it.message)
            }
            )

    }

    private fun fcmToken(ipDetail: IpDetail) {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    // A failed token request ends the chain, so no user details are sent.
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token!!

                sendUserDetail(ipDetail, token)
            })
    }

    private fun sendUserDetail(ipDetail: IpDetail, token: String) {
        // The view may have detached while the token request was in progress, and without a
        // context nothing can be built.
        if (getMView()?.context == null) {
            return
        }
        val context = getMView()?.context!!
        val user = CommonUtils.getUser(context)
        val apiAuthentication = ApiManager.getClient(context, ApiAuthentication::class.java)


        val map = hashMapOf<String, String>()
        map.put("uniqueId", CommonUtils.getDeviceId(context))
        map.put("appname", "cgk")
        // Fields missing from the stored user are sent as empty strings, so every key is always
        // present in the request.
        map.put("mobile", user?.mobile ?: "")
        map.put("last_name", user?.last_name ?: "")
        map.put("first_name", user?.first_name ?: "")
        map.put("name", user?.name ?: "")
        map.put("email", user?.email ?: "")
        map.put("device_ids", token)
        map.put("deviceType", "Android")
        map.put("gender", "")
        map.put("DOB", "")
        map.put("other", "[]")
        // The whole IP detail object is sent as a single JSON string.
        map.put("deviceDetail", Gson().toJson(ipDetail))

        apiAuthentication.userDetail(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.success) {
                    }
                },
                {
                    Log.d("TAG", "pop up ad error " + it.message)
                }
            )

    }

}
