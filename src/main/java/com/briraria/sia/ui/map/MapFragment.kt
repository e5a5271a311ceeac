/*
 * Positions, points of interest and routes meet on a MapboxMap here. The presenter loads POIs and
 * the beacon table and hands them back through showAllPoi and showBeaconsList. showAllPoi splits
 * the POIs into per-floor feature lists, and every style load adds the matching list again as a
 * symbol layer. IndoorAtlas locations are requested for a PendingIntent to LocationService and
 * arrive here as the "location-update" local broadcast; each one moves the marker and feeds
 * sharing, the ETA line and the Jarvis router, whose callbacks speak and show route steps. Kontakt
 * beacon scans post zone notices and pick the floor.
 */
package com.briraria.sia.ui.map

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import biz.laenger.android.vpbs.BottomSheetUtils
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.SpacesItemDecoration
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.BeaconInfo
import com.briraria.sia.model.NavDetails
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.model.ShareLink
import com.briraria.sia.model.ShjLocal
import com.briraria.sia.model.User
import com.briraria.sia.services.LocationService
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.permission.BluetoothWifiPermissionDialog
import com.briraria.sia.ui.profile.SignUpDialog
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomPagetTabStrip
import com.briraria.sia.views.CustomViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson
import com.indooratlas.android.sdk.IALocation
import com.indooratlas.android.sdk.IALocationManager
import com.indooratlas.android.sdk.IALocationRequest
import com.indooratlas.android.sdk.IAOrientationListener
import com.indooratlas.android.sdk.IAOrientationRequest
import com.indooratlas.android.sdk.IARegion
import com.kontakt.sdk.android.ble.manager.ProximityManager
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener
import com.kontakt.sdk.android.common.profile.IBeaconDevice
import com.kontakt.sdk.android.common.profile.IBeaconRegion
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.ogaclejapan.smarttablayout.SmartTabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Top-level and var, so anything in the package can read or reassign it. tutorial() passes it to
 * hasPermissions, which needs every entry granted before beacon scanning starts. If even one
 * entry, such as fine location, is not granted, the user is sent to LandingActivity's location
 * permission dialog instead.
 */
var PERMISSIONS = arrayOf(
    Manifest.permission.CHANGE_WIFI_STATE,
    Manifest.permission.ACCESS_WIFI_STATE,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION
)

/**
 * Map screen that switches between the ground-floor and first-floor styles, runs beacon-driven
 * zone notifications and floor detection, and handles search, routing, spoken guidance and
 * sharing.
 *
 * Map screen. It owns the navigation flags, the indoor position marker and the search and share
 * controls, and most methods look views up through requireView(), so they throw
 * IllegalStateException once the view is gone.
 */
class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View, OnMapReadyCallback,
    MapboxMap.OnMapClickListener, View.OnClickListener, TextToSpeech.OnInitListener, Jarvis.RoutingProvider,
    MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate, ShowGate {
    private lateinit var mapView: MapView
    // Map marker for the user's own position. It stays null until the first broadcast location
    // arrives while mapboxMap exists. checkGeoFence reads whether it is null to decide whether
    // tracking must restart, and startNavigation and stopNavigation swap its icon between
    // iaArrowMarker and iaMarker.
    private var marker: Marker? = null
    private var shareMarkerIcon: Icon? = null
    // Plain dot icon used while not navigating; iaArrowMarker is the arrow used during navigation
    // near the venue.
    private lateinit var iaMarker: Icon
    var mapboxMap: MapboxMap? = null
    private var optCurrent: PolylineOptions? = null
    // Current POI list, replaced as a whole by showAllPoi. Search, map taps and emergency routing
    // all read it and treat an empty list as nothing to do, so none of them act before the
    // presenter answers.
    var poiList = ArrayList<PoiDetail>()
    private lateinit var pagerAdapter: MapPagerAdapter
    private lateinit var shareLocationBottomSheet: BottomSheetBehavior<ConstraintLayout>
    private lateinit var bottomSheetBehaviorNavigation: BottomSheetBehavior<FrameLayout>
    private lateinit var mapBottomSheet: ViewPagerBottomSheetBehavior<LinearLayout>
    private lateinit var mLocationManager: IALocationManager
    // Last location received from the broadcast. shareLink reads it with !!, and checkGeoFence
    // sets it back to null when the user leaves the geofence. iaLatLng holds the same position as
    // a Mapbox LatLng and is not cleared there.
    var iaLocation: IALocation? = null
    var mIsGeofence: Boolean = false
    private lateinit var animator: ValueAnimator
    lateinit var animatorRecenter: ValueAnimator
    private var valueAnimator: ValueAnimator? = null
    // Pixel value of 30 dp, set in setupMapBottomSheet. The bottom search bar moves down by
    // translateHeight times the sheet's slide offset, and by the full amount when the keyboard
    // opens over a collapsed sheet.
    private var translateHeight: Float = 0.0f
    // Pixel value of 48 dp, set in onMapReady. headerHide moves the host's pager tab strip up by
    // this amount and the limited-mobility banner by the same amount.
    private var translateTopHeader: Float = 0.0f
    private var isTranslate: Boolean = false
    // True while headerHide has the tab strip hidden, so the next call reverses the stored
    // animator instead of starting a new one.
    private var translateHeader: Boolean = false
    // Camera-following flag. onHeadingChanged only moves the camera while this flag and
    // isStartNavigation are both true. A user gesture clears it in onCameraMoveStarted; the
    // recenter button and startNavigation set it again.
    private var isAnimateCamera: Boolean = false
    lateinit var pref: SharedPreferences
    private lateinit var iaArrowMarker: Icon
    // Carries every query from searchText to the chain built in configureSearch. A PublishSubject
    // keeps nothing, so queries sent before configureSearch subscribes in onViewCreated are lost.
    private val poiSearchPublishSubject = PublishSubject.create<String>()
    // Symbol features per floor, rebuilt by showAllPoi. A style change drops the layers of the old
    // style, so every setStyle callback adds its floor's list again. Both lists stay empty until
    // showAllPoi runs.
    private var level0Features: ArrayList<Feature> = ArrayList()
    private var level1Features: ArrayList<Feature> = ArrayList()
    // Beacon table keyed by the Kontakt uniqueId and replaced by showBeaconsList. Floor detection
    // ignores beacons not in it, so scans never change the floor before it is filled.
    private var hashMapBeaconInfo: HashMap<String, BeaconInfo> = HashMap()
    // Index of the last route step handled by currIndex. -1 means none yet, so the first step
    // index the router reports is always spoken.
    private var previousIndex: Int = -1
    // Formatted once, as yyyy-MM-dd, when the fragment instance is created, and compared with the
    // dates stored per zone in onIBeaconDiscovered. An instance still alive after midnight keeps
    // comparing against the day it was created.
    private val todaysDate : String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    // Ids of the peer layers drawn by onTrackUser. stopSharingLink removes each id whose layer
    // still exists, so an id listed more than once only costs an extra lookup.
    private val layerIds: ArrayList<String> = ArrayList()
    // Destination of the current preview, set by calculateEta. Once it is set, every location
    // handled by mReceiver calls updateEta.
    private var destinationLatLng: LatLng? = null
    private lateinit var smartNavigator: Jarvis
    private var tts: TextToSpeech? = null
    // Distance in metres, from Mapbox LatLng.distanceTo, between the last location and the fixed
    // point used by navigateToMap. Above 1200 the recenter button targets that point and
    // startNavigation keeps the dot icon. For example, 1500 flies to the point, while 300 centres
    // on the user.
    var dist: Double = 0.0
    override var mPresenter: MapPresenter = MapPresenter()
    // Destination POI of the current route, set by preview and by emergency routing. onReRoute and
    // updateTurnByTurn read it; reading it before any assignment throws
    // UninitializedPropertyAccessException.
    private lateinit var poiDetailRouting: PoiDetail
    private var isStartNavigation = false
    // Step table from turnByTurnDetail. Keys are step indexes as strings, and each value is a JSON
    // array whose first entry is the instruction. currIndex looks its index up here.
    private var navDetailJson: JSONObject? = null
    private var valueAnimWidth: ValueAnimator? = null
    private var isReroute: Boolean = false
    // Set the first time setUserVisibleHint shows the Bluetooth/Wi-Fi dialog and never cleared in
    // this class, so the dialog is offered at most once per fragment instance.
    private var bluetoothWifiPermissionDialog: BluetoothWifiPermissionDialog? = null
    private var iaLatLng: LatLng? = null
    private var valueAnim: ValueAnimator? = null
    // Host activity, set only when the context is a LandingActivity. Many methods call into it
    // directly, and under any other host those calls throw UninitializedPropertyAccessException.
    private lateinit var landingActivity: LandingActivity
    // Emergency request from navigateToEmgGate. mReceiver acts on it at the next location and
    // clears it only once a route to an exit on the current floor has started.
    private var isEmergency: Boolean = false
    private var proximityManager: ProximityManager? = null
    // Limits the sensor warning banner to one showing per fragment instance.
    private var isGyroMsgVisible: Boolean = false
    // Animator of the sheet handle arrows from the last touch down; removeArrowAnimation plays it
    // backwards.
    private var arrowValueAnimator: ValueAnimator? = null

    // IndoorAtlas region callbacks. On the first region entered, the manager is given a location
    // carrying that region so positioning starts inside it; later entries only replace
    // mCurrentVenue. Leaving a floor plan clears mCurrentFloorPlan.
    private val mRegionListener = object : IARegion.Listener {
        var mCurrentFloorPlan: IARegion? = null
        var mCurrentVenue: IARegion? = null

        override fun onEnterRegion(region: IARegion) {
            if (mCurrentVenue == null) {
                mLocationManager.setLocation(IALocation.Builder().withRegion(region).build())
            }
            mCurrentVenue = region
        }

        override fun onExitRegion(region: IARegion) {
            if (region.type == IARegion.TYPE_FLOOR_PLAN) {
                mCurrentFloorPlan = null
            }
        }
    }

    // MapView needs the fragment lifecycle forwarded to it. onStart, onResume, onPause, onStop,
    // onLowMemory, onSaveInstanceState and onDestroyView each pass their call on.
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    // Builds the screen's long-lived parts, and the order matters. mapView is assigned before
    // getMapAsync and before onStart forwards to it. pref is read early because onMapReady and
    // onResume use it. The location receiver registered here is unregistered and registered again
    // by onResume, so it ends up registered once.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        // onInit sets the language once the engine reports success; text passed to speak before
        // that is not voiced.
        tts = TextToSpeech(context, this)
        pref = PreferenceHelper.defaultPrefs(context)
        mPresenter.setMaxVolume()
        mapView = view.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        // landingActivity stays unset when the fragment is hosted by any other activity.
        if (context is LandingActivity) {
            landingActivity = context as LandingActivity
        }
        mLocationManager = IALocationManager.create(context)
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(mReceiver, IntentFilter("location-update"))
        mapView.getMapAsync(this)
        // Starts loading the beacon table from the named asset file; the table reaches this
        // fragment through showBeaconsList.
        mPresenter.loadBeaconFile(context, "beacons_sarjah.json")
        iaMarker = IconFactory.getInstance(context).fromResource(R.drawable.ia_dot)
        shareMarkerIcon = IconFactory.getInstance(context).fromResource(R.drawable.ia_arrow_dot)
        iaArrowMarker = IconFactory.getInstance(context).fromResource(R.drawable.ia_arrow_dot)
        // The host application must be a SharjahApp, or the cast throws. The POI list comes back
        // through showAllPoi.
        mPresenter.loadPoi(((activity?.application as SharjahApp).token()))
        // jarvis!! throws if the application has not created the router. initSmartRouter hands it
        // this fragment as its routing provider, together with the default routes file.
        smartNavigator = SharjahApp.jarvis!!
        smartNavigator.initSmartRouter(context, "sharjah_routes.json", this)
        // The beacon manager is created and given its listener here, but it only scans once
        // tutorial() finds the permissions granted.
        proximityManager = ProximityManagerFactory.create(context)
        proximityManager?.setIBeaconListener(createIBeaconListener())
        return view
    }

    // With status 1, Wi-Fi is switched on and then Bluetooth, but Bluetooth only when
    // BLUETOOTH_CONNECT is granted; the early return skips just the Bluetooth step. Any other
    // status, including the default 0, shows a banner asking the user to turn both on.
    fun enableWifi(
        wifiManager: WifiManager,
        bluetoothAdapter: BluetoothAdapter?,
        status: Int = 0
    ) {
        if (status == 1) {
            wifiManager.isWifiEnabled = true
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            bluetoothAdapter?.enable()
        } else {
            showNotificationMessage("Please turn on <b>Bluetooth</b> and <b>Wifi</b> for improved indoor positioning")
        }
    }

    // Shows a banner message and hides it again after a few seconds
    private fun showNotificationMessage(message: String) {
        // The status bar takes the notification colour while the banner is up and goes back to the
        // normal colour when the delayed hide runs 4000 ms later. The message is parsed as HTML,
        // so the <b> tags from enableWifi render bold.
        changeStatusBarColor(R.color.statusBarNotification)
        view!!.findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.txtMsg).text =
            HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        view!!.findViewById<TextView>(R.id.txtMsg).setTextColor(Color.WHITE)
        view!!.findViewById<ImageView>(R.id.imgMsg).setImageResource(R.drawable.ic_info_2)
        view!!.findViewById<ImageView>(R.id.imgMsg).imageTintList = ColorStateList.valueOf(Color.WHITE)
        view!!.findViewById<LinearLayout>(R.id.layoutNotification)
            .setBackgroundColor(ContextCompat.getColor(context, R.color.statusBoarding))
        view!!.findViewById<LinearLayout>(R.id.layoutNotification).postDelayed({
            try {
                changeStatusBarColor(R.color.colorStatusBar)
                view!!.findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.GONE
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }, 4000L)
    }

    // Router callback. It acts only when isReroute is set and a route is running. It sets the
    // destination on the router again with the same POI, then speaks "Rerouting" with QUEUE_FLUSH,
    // which drops any speech still queued.
    override fun onReRoute() {
        if (isReroute) {
            isReroute = false
            if (isStartNavigation) {
                smartNavigation(poiDetailRouting)
                tts?.speak("Rerouting", TextToSpeech.QUEUE_FLUSH, null, null)
            }
        }
    }

    // Handles each "location-update" broadcast, in this order: store the location and its distance
    // to the fixed point, push it to location sharing, create or move the marker, run a pending
    // emergency route, refresh the ETA, and finally hand position and floor to the router.
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.hasExtra("location")) {
                // !! throws when the extra key exists but holds no IALocation.
                val location = intent.getParcelableExtra<IALocation>("location")!!
                iaLocation = location
                iaLatLng = LatLng(location.latitude, location.longitude)
                dist = iaLatLng!!.distanceTo(LatLng(25.321679, 55.520778))
                updateTrackDetail(location)
                val features: ArrayList<Feature> = ArrayList()
                val feature =
                    Feature.fromGeometry(Point.fromLngLat(location.longitude, location.latitude))
                if (location.accuracy >= 30) {
                    feature.addNumberProperty("accuracy-radius", 30)
                } else {
                    feature.addNumberProperty("accuracy-radius", location.accuracy)
                }
                feature.addStringProperty("image", "2131231192")
                feature.addNumberProperty("accuracy-color", Color.parseColor("#FFFFFFFF"))
                features.add(feature)
                // The marker is created on the first location and moved on later ones. While
                // mapboxMap is null, addMarker is skipped, marker stays null, and creation is
                // tried again on the next location.
                if (marker == null) {
                    val markerViewOptions = MarkerOptions()
                        .position(iaLatLng).icon(iaMarker)
                    marker = mapboxMap?.addMarker(markerViewOptions)
                } else {
                    marker?.setPosition(iaLatLng)
                }

                // In emergency mode, route to the nearest exit on the current floor
                if (isEmergency && poiList.isNotEmpty()) {
                    // Exits are found by their lower-cased English name, so only POIs named
                    // exactly "emergency exit" or "exit gate", in any letter case, qualify. A POI
                    // without an English name never matches.
                    val emExits = poiList.filter { poiDetail ->
                        poiDetail.poiMultilingual?.en?.name?.lowercase(Locale.ROOT) == "emergency exit" || poiDetail.poiMultilingual?.en?.name?.lowercase(
                            Locale.ROOT
                        ) == "exit gate"
                    }
                    if (emExits.isNotEmpty()) {
                        // 999999 is the not-found value. Only exits whose levelid string equals
                        // the location's floor number are measured; for example, floorLevel 1
                        // matches levelid "1". The nearest exit by distanceTo becomes
                        // poiDetailRouting.
                        var distance = 999999.0
                        emExits.forEach { poiDetail ->
                            if (poiDetail.levelid == location.floorLevel.toString()) {
                                iaLatLng?.let {
                                    val path = it.distanceTo(LatLng(poiDetail.lat!!, poiDetail.lng!!))
                                    // With <=, an exit at the same distance as the best so far
                                    // replaces it, so the later exit in the list wins a tie.
                                    if (path <= distance) {
                                        distance = path
                                        this@MapFragment.poiDetailRouting = poiDetail
                                    }
                                }
                            }
                        }
                        // A route starts only when some exit on this floor was measured. Otherwise
                        // isEmergency stays set and the search runs again on the next location,
                        // for example after the user changes floor.
                        if (distance < 999999) {
                            preview(this@MapFragment.poiDetailRouting)
                            startNavigation()
                            isEmergency = false
                        }
                    }
                }

                // Once a preview has set destinationLatLng, every later location recomputes the
                // ETA line, and updateEta ends navigation within 2 of the destination.
                if (destinationLatLng != null) {
                    updateEta()
                }
                smartNavigator.onLocationUpdate(iaLatLng, location.floorLevel)
            }
        }
    }

    // Entry point for beacon scanning, run each time the page becomes visible. With all
    // PERMISSIONS granted it connects and scans. Otherwise it asks LandingActivity to show its
    // location permission dialog, which throws under any other host because landingActivity is
    // unset.
    private fun tutorial() {
        // to remove all listeners
        valueAnimator?.removeAllListeners()
        if (hasPermissions(PERMISSIONS)) {
            startScanning()
        } else {
            landingActivity.showLocationPermissionDialog()
        }
    }

    // Router callback with the current step index; a repeated index is ignored. The instruction is
    // the first entry of navDetailJson under that index. If the key or the table is absent, the
    // instruction stays empty: during navigation it is still passed to speech, but it is not
    // shown. Example: index 3 with {"3":["Turn left","20 m"]} speaks and shows "Turn left".
    override fun currIndex(index: Int) {
        if (previousIndex != index) {
            var instruction: String? = ""
            if (navDetailJson != null) {
                try {
                    val data = navDetailJson!!.getJSONArray(index.toString())
                    if (data.length() >= 1) {
                        instruction = data[0].toString()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            if (isStartNavigation) {
                tts?.speak(instruction, TextToSpeech.QUEUE_FLUSH, null, null)
            }
            previousIndex = index
            if (instruction!!.isNotEmpty())
                updateTurnByTurn(instruction)
        }
    }

    // Router callback with the full step table, which is also kept for currIndex. Each array
    // becomes one row: one entry gives a direction with no distance, two entries give direction
    // and distance, and longer arrays are skipped. An empty array makes value[0] throw
    // JSONException, which is not caught here. The route sheet is then shown with a fresh adapter.
    override fun turnByTurnDetail(navDetails: JSONObject) {
        val navDetailList = arrayListOf<NavDetails>()
        navDetailJson = navDetails
        val keys = navDetails.keys()
        while(keys.hasNext()) {
            val key:String = keys.next()
            val value: JSONArray = navDetails.getJSONArray(key)
            if (value.length() <= 1) {
                navDetailList.add(NavDetails(value[0].toString(), ""))
            } else if (value.length() <= 2) {
                navDetailList.add(NavDetails(value[0].toString(), value[1].toString()))
            }
        }
        requireView().findViewById<FrameLayout>(R.id.bottomSheetNavigation).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNavigation).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNavigation).addItemDecoration(SpacesItemDecoration(CommonUtils.pxFromDp(context, 50f).toInt()))
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNavigation).adapter = NavDetailAdapter(navDetailList)
    }

    // Draws one peer from a tracking message that must hold name, user_id, floor, latitude and
    // longitude; an absent key throws JSONException. Floor 0 is labelled Ground floor and any
    // other value 1st floor. Only the first word of the name is used, so "First Last" on floor 2
    // becomes "First\n1st floor".
    override fun onTrackUser(jsonObj: JSONObject) {
        val source = ArrayList<Feature>()
        var levelId = "Ground floor"
        if (jsonObj.getInt("floor") != 0) {
            levelId = "1st floor"
        }
        val userName = jsonObj.getString("name").split(" ")[0]
        val userId = jsonObj.getString("user_id")
            source.add(Feature.fromGeometry(Point.fromLngLat(jsonObj.getDouble("longitude"), jsonObj.getDouble("latitude"))).apply {
                addStringProperty("name", userName+ "\n"+levelId)
                addStringProperty("color", "peer")
                addStringProperty("image", ""+R.drawable.peer_dot)
            })

        // Map changes are posted to the UI thread, so they run there whichever thread delivered
        // the message. If the peer's layer, named by user_id, already exists, its source is
        // updated and the id recorded for later removal. Otherwise the peer icon is registered in
        // the style and a new layer is added.
        mapboxMap?.let {
            activity?.runOnUiThread {
                val layer = mapboxMap?.style?.getLayer(userId)
                if (layer != null) {
                    layerIds.add(userId)
                    this.mPresenter.updatePeerLocLayer(mapboxMap!!, "source_peer_loc$userId", userId, source)
                } else {
                    mapboxMap?.style?.addImage(""+R.drawable.peer_dot, getMarkerIcon(R.drawable.peer_dot))
                    this.mPresenter.addPeerSymbolLayer(mapboxMap!!, "source_peer_loc$userId", userId, source)
                }
            }
        }
    }

    // Ends location sharing. The link is the stored share_link_detail, or LandingActivity's
    // deepLinkApp when none is stored. Status 2 resets the button and clears the stored link
    // without calling stopSharing. Any other status also calls stopSharing, where deepLink!!
    // throws if neither source had a link.
    override fun stopTrack(status:Int) {
        // pref is loaded here when this runs before onCreateView has set it.
        if (!::pref.isInitialized) {
            pref = PreferenceHelper.defaultPrefs(context)
        }
        var deepLink = pref.getString("share_link_detail", null)
        if (deepLink == null) {
            deepLink = landingActivity.deepLinkApp
        }
        stopSharingLink()
        if (status != 2) {
            landingActivity.stopSharing(deepLink!!)
        }
        PreferenceHelper.set(pref, "share_link_detail", null)
    }

    fun isUserLogin(): Boolean {
        return pref.getBoolean("is_login", false)
    }

    // Applies the purple sharing look, then sets the label to "stop sharing" in white.
    override fun startShareAccept() {
        sharedLinkStart()
        requireView().findViewById<TextView>(R.id.shareText).text = getString(R.string.stop_sharing)
        requireView().findViewById<TextView>(R.id.shareText).setTextColor(Color.WHITE)
    }

    // Geofence change. Inside the geofence, tracking restarts only when no marker exists: the
    // broadcast receiver is registered and a new IALocationManager starts updates. Outside it,
    // when a marker is present, the receiver and the updates stop, iaLocation is cleared and the
    // marker is taken off the map.
    override fun checkGeoFence(isInGeofence: Boolean) {
        mIsGeofence = isInGeofence
        if (isInGeofence) {
            if (marker == null) {
                LocalBroadcastManager.getInstance(context!!).registerReceiver(
                    mReceiver, IntentFilter("location-update"))
                reInitIA()
            }
        } else {
            if (marker != null) {
                LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mReceiver)
                mLocationManager.removeLocationUpdates(getPendingIntent())
                iaLocation = null
                if (mapboxMap != null) {
                    mapboxMap!!.removeMarker(marker!!)
                }
            }
        }
    }

    override fun navigateToEmgGate() {
        isEmergency = true
        //emergency is now enableds
    }

    // Shows a gate. The camera flies to it at zoom 20 and tilt 25, and the style switches to its
    // floor: levelid "1" is the first floor, any other value ground. Any running or previewed
    // route then ends. levelid, lat and lng are each read with !!, so all three must be set.
    override fun navigateToGate(poiDetail: PoiDetail) {
        val position = CameraPosition.Builder()
            .target(LatLng(poiDetail.lat!!, poiDetail.lng!!))
            .zoom(20.0)
            .tilt(25.0)
            .build()
        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        if (poiDetail.levelid!! == "1") {
            showFirstFloor()
        } else {
            showGroundFloor()
        }
        stopNavigation()
        hideNavigationLayout()
    }

    // Each zone notification is shown at most once per day.
    private fun createIBeaconListener(): IBeaconListener = object : IBeaconListener {
        // The zone is chosen by the beacon's minor number; a null beacon gives a null minor and
        // falls to else. Each zone has its own preference key, so different zones can each notify
        // on the same day. The date is saved before the notification is sent.
        override fun onIBeaconDiscovered(iBeacon: IBeaconDevice?, region: IBeaconRegion?) {
            val minor : Int? = iBeacon?.minor
            when (minor) {
                168, 169, 170, 171 -> { //Airport Beacons
                    if (todaysDate != PreferenceHelper[pref, "airport_entry", null] as String?) {
                        PreferenceHelper[pref, "airport_entry"] = todaysDate
                        CommonUtils.sendNotification(getString(R.string.geofence_wel_title), "Sharjah Airport wellcomes you and wishes you a smooth travel expreience", context)
                    }
                }
                114, 128, 140 -> {  //Check-in
                    if (todaysDate != PreferenceHelper[pref, "check_in", null] as String?) {
                        PreferenceHelper[pref, "check_in"] = todaysDate
                        CommonUtils.sendNotification("Smart Gates", "Ensure registering in the Smart Gates on ground floor and proceed to the Smart Gates on 1st floor for a seamless security check", context)
                    }
                }
                587, 588, 580, 581 -> { //Duty Free
                    if (todaysDate != PreferenceHelper[pref, "duty_free", null] as String?) {
                        PreferenceHelper[pref, "duty_free"] = todaysDate
                        CommonUtils.sendNotification("Dine, Shop and Relax", "Explore and enjoy the dining, shopping and premium lounges options at Sharjah Airport", context)
                    }
                }
                450, 452, 453, 605, 609, 611 -> {   //Gate
                    if (todaysDate != PreferenceHelper[pref, "departure_gate", null] as String?) {
                        PreferenceHelper[pref, "departure_gate"] = todaysDate
                        CommonUtils.sendNotification("Sharjah Airport", "Sharjah Airport wishes you a safe flight ahead", context)
                    }
                }
                else -> { }
            }
        }

        override fun onIBeaconLost(iBeacon: IBeaconDevice?, region: IBeaconRegion?) {
        }

        // Floor detection by majority. Beacons not in hashMapBeaconInfo are dropped, then the
        // floor with more known beacons in range wins, and ties go to the ground floor. For
        // example, 2 level-0 and 2 level-1 beacons give ground, while 1 and 3 give the first
        // floor. The floor banner shows on every update with at least one known beacon, even when
        // the floor has not changed.
        override fun onIBeaconsUpdated(iBeacons: List<IBeaconDevice>, region: IBeaconRegion?) {
            val closeBeacons : ArrayList<BeaconInfo> = ArrayList()
            for (beacon in iBeacons) {
                val beaconInfo = hashMapBeaconInfo.get(beacon.uniqueId)
                if (beaconInfo != null) {
                    closeBeacons.add(beaconInfo)
                }
            }
            if (closeBeacons.size > 0) {
                val closeBeaconsL0 = closeBeacons.filter { it.level == "0" }.size
                val closeBeaconsL1 = closeBeacons.filter { it.level == "1"}.size
                if (closeBeaconsL0 >= closeBeaconsL1) {
                    showGroundFloor()
                    showNotification(getString(R.string.msg_ground_floor),R.drawable.ic_compass)
                } else {
                    showFirstFloor()
                    showNotification(getString(R.string.msg_first_floor),R.drawable.ic_compass)
                }
            }
        }

    }

    /** The symbol layer of the floor shown: layer_floor_1 in the first-floor style, else layer_floor_0. */
    private fun shownFloorLayer() = if (mapboxMap?.style?.url.equals(getString(R.string.mapbox_style_sharjah_first_floor), ignoreCase = true))
        "layer_floor_1" else "layer_floor_0"

    // The style is only replaced when the first-floor style is not already loaded, so repeated
    // beacon updates do not reload it. Images and the layer are added in the setStyle callback
    // because a new style starts empty and only accepts them once it has loaded.
    private fun showFirstFloor() {
        val isFirstFloor = (mapboxMap?.style?.url?.equals(getString(R.string.mapbox_style_sharjah_first_floor), ignoreCase = true) ?: false)
        if (!isFirstFloor) {
            mapboxMap?.setStyle(getString(R.string.mapbox_style_sharjah_first_floor)) {
                addImagesToMap()
                mPresenter.addSymbolLayer(mapboxMap!!, "source_floor_1", "layer_floor_1", level1Features)
            }
            // The floor label changes at once, before the style finishes loading. With mapboxMap
            // null, only the label changes.
            requireView().findViewById<TextView>(R.id.initialText).text = getString(R.string.firstF)
        }
    }

    // Asks the presenter for the POI list again, using the application's current token.
    override fun reload() {
        val app = activity?.application as SharjahApp
        mPresenter.loadPoi(app.token())
    }

    // Ground-floor counterpart of showFirstFloor, except that the whole body, label included, is
    // skipped while mapboxMap is null.
    private fun showGroundFloor() {
        mapboxMap?.let {
            if (!it.style?.url.equals(getString(R.string.mapbox_style_sharjah), ignoreCase = true)) {
                it.setStyle(getString(R.string.mapbox_style_sharjah)) { _ ->
                    addImagesToMap()
                    mPresenter.addSymbolLayer(it, "source_floor_0", "layer_floor_0", level0Features)
                }
                requireView().findViewById<TextView>(R.id.initialText).text = getString(R.string.gf)
            }
        }
    }

    // connect binds to the beacon service asynchronously; scanning starts in its callback once the
    // service is ready.
    private fun startScanning() {
        proximityManager?.connect { proximityManager?.startScanning() }
    }

    // Presenter callback that replaces the beacon table read by onIBeaconsUpdated.
    override fun showBeaconsList(hashMapBeaconInfo: HashMap<String, BeaconInfo>) {
        this.hashMapBeaconInfo = hashMapBeaconInfo
    }

    // Setup order matters: setupMapBottomSheet creates mapBottomSheet and pagerAdapter before
    // searchInputListener and configureSearch install callbacks that use them. A stored share link
    // means sharing was active, so the purple sharing look is restored.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabIcons()
        setupMapBottomSheet()
        setNavigationBottomSheet()
        searchInputListener()
        configureSearch()
        val link = PreferenceHelper[pref, "share_link_detail", null] as String?
        if (link != null)
            sharedLinkStart()

        requireView().findViewById<TextView>(R.id.firstFloor).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.groundFloor).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.initialText).setOnClickListener(this)
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).setOnClickListener(this)
        // Extending with an empty callback and then shrinking leaves the mobility button collapsed
        // to its icon.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).extend(object : ExtendedFloatingActionButton.OnChangedCallback() {})
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).shrink()

        requireView().findViewById<ImageView>(R.id.imgCancelMap).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchMap).setText("")
            searchText("")
            // toggleSoftInput flips the keyboard state: it opens the keyboard when it is hidden
            // and closes it when it is shown.
            val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }

        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackClick(it)
        }

        // BooleanRef carries the keyboard state between layout passes. It starts false, so the
        // open branch of adjustForKeyboard acts only after a layout with the keyboard closed has
        // been seen.
        val keyboardWasHidden = Ref.BooleanRef()
        view.getViewTreeObserver().addOnGlobalLayoutListener {
            adjustForKeyboard(view, keyboardWasHidden)
        }

        requireView().findViewById<ImageView>(R.id.imgCancel).setOnClickListener {
            onCancelClick(it)
        }

        requireView().findViewById<FrameLayout>(R.id.btnStartNavigation).setOnClickListener {
            onStartNavigationClick(it)
        }

        requireView().findViewById<FrameLayout>(R.id.btnMute).setOnClickListener {
            onMuteClick(it)
        }

        requireView().findViewById<FrameLayout>(R.id.btnSpeak).setOnClickListener {
            onSpeakClick(it)
        }

        requireView().findViewById<FrameLayout>(R.id.btnStopNavigation).setOnClickListener {
            onStopNavigationClick(it)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).setOnClickListener {
            onRecenterClick(it)
        }

        requireView().findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener {
            onShareClick(it)
        }
        requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).setOnTouchListener { v, event ->
            onMapSheetTouch(v, event)
        }
    }

    // Back first collapses an expanded directory sheet; otherwise it moves the host's ViewPager to
    // page 2.
    private inline fun onBackClick(view: View) {
        if (mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            mapBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            landingActivity!!.findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(2)
        }
    }

    // Runs on every global layout. keypadHeight is the root height minus the visible frame height,
    // and above 400 px the keyboard counts as open. Example: a root of 2000 with frame 0..1200
    // gives 800, open; frame 0..1920 gives 80, closed. The open branch acts only on the change
    // from closed to open, while the closed branch runs on every layout.
    private inline fun adjustForKeyboard(view: View, keyboardWasHidden: Ref.BooleanRef) {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        val screenHeight = view.rootView.height

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - (r.bottom - r.top)
        if (keypadHeight > 400) {
            //keyboard is open
            if (keyboardWasHidden.element) {
                keyboardWasHidden.element = false
                //check bottomsheet exapnd or not
                if (mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    // With the sheet expanded only the search field widens. With it collapsed, the
                    // map controls also hide and the search bar drops by translateHeight.
                    searchWeight(1f)
                } else {
                    searchWeight(1f)
                    requireView().findViewById<Group>(R.id.bottomMapGroup).visibility =
                        View.GONE
                    requireView().findViewById<Group>(R.id.filterGroup).visibility =
                        View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY =
                        translateHeight
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).setBackgroundResource(
                        R.drawable.bg_search_with_keyboard
                    )
                    landingActivity.drawerOpen(1f)
                }
            }
        } else {
            keyboardWasHidden.element = true
            //check map is showing or not
            if (!requireView().findViewById<Group>(R.id.bottomMapGroup).isShown) {
                // Only the open branch hides the map group, so finding it hidden means the
                // keyboard has just closed over a collapsed sheet, and the browse controls come
                // back. The drawer offset returns to 0 only when no route is previewed or running.
                searchWeight(0f)
                requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY =
                    0f
                if (!requireView().findViewById<View>(R.id.startNavigationLayout).isShown && !isStartNavigation) {
                    landingActivity.drawerOpen(0f)
                }
                requireView().findViewById<ConstraintLayout>(R.id.llBottom).setBackgroundResource(
                    R.drawable.filter_bg_round_shap
                )
                requireView().findViewById<Group>(R.id.bottomMapGroup).visibility =
                    View.VISIBLE
                requireView().findViewById<Group>(R.id.filterGroup).visibility =
                    View.VISIBLE
            } else {
                // With the map group visible and the sheet expanded, only the field width and
                // background reset, and the drawer offset stays at 1.
                if (mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    searchWeight(0f)
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom)
                        .setBackgroundResource(R.drawable.filter_bg_round_shap)
                    landingActivity.drawerOpen(1f)
                }
            }
        }
    }

    private inline fun onCancelClick(view: View) {
        hideNavigationLayout()
    }

    private inline fun onStartNavigationClick(view: View) {
        startNavigation()
    }

    private inline fun onMuteClick(view: View) {
        stopSpeak()
    }

    private inline fun onSpeakClick(view: View) {
        startSpeak()
    }

    private inline fun onStopNavigationClick(view: View) {
        stopNavigation()
    }

    // Far from the fixed point (dist over 1200 m), the camera goes to that point; otherwise it
    // goes to the user's location. Either way following is turned back on, and the button hides
    // until the next user gesture shows it again.
    private inline fun onRecenterClick(view: View) {
        if (dist > 1200) {
            navigateToMap()
        } else {
            animateCamera()
        }
        isAnimateCamera = true
        requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).visibility =
            View.GONE
    }

    // The share button acts as a state machine read from its own views. While the progress bar
    // shows, taps are ignored, and a logged-out tap opens sign-up. With a stored or app link and
    // the label hidden, the button switches to stop mode and the share sheet opens peeked. With
    // the label shown, "stop sharing" ends sharing and any other text requests a new link, which
    // needs a known location. With neither, the tap only shows "tap to share".
    private inline fun onShareClick(view: View) {
        if (requireView().findViewById<ProgressBar>(R.id.progressBarShare).isShown) return
        //check is login
        val user: User
        if (PreferenceHelper.get<Boolean>(
                pref,
                "is_login",
                false
            )!!
        ) {
            // getUser(...)!! throws when the login flag is set but no user is stored.
            user = CommonUtils.getUser(context)!!
            val shareDetailJson: String? =
                PreferenceHelper.get<String>(pref, "share_link_detail", null)
            if ((landingActivity!!.deepLinkApp != null || shareDetailJson != null) && !requireView().findViewById<TextView>(R.id.shareText).isShown) {
                //stop share btn
                requireView().findViewById<ImageView>(R.id.imgShare)
                    .setImageResource(
                        R.drawable.ic_stop_location_share
                    )
                requireView().findViewById<ImageView>(R.id.imgShare).setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_ATOP
                )
                requireView().findViewById<LinearLayout>(R.id.shareLayout).backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.colorCancelRed
                        )
                    )
                requireView().findViewById<TextView>(R.id.shareText).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.shareText).text =
                    getString(R.string.stop_sharing)
                requireView().findViewById<TextView>(R.id.shareText)
                    .setTextColor(Color.WHITE)
                setUpShareLocationBtmSheet(user, true)
                return
            }
            if (requireView().findViewById<TextView>(R.id.shareText).isShown) {
                if ((requireView().findViewById<TextView>(R.id.shareText).text.toString()
                    == getString(R.string.stop_sharing))
                ) {
                    stopTrack(1)
                    try {
                        // shareLocationBottomSheet is lateinit and only created by
                        // setUpShareLocationBtmSheet, so hiding a sheet that was never opened is
                        // caught here.
                        shareLocationBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                    }
                } else {
                    if (iaLatLng != null) {
                        val sharjahApp = activity!!.application as SharjahApp
                        requireView().findViewById<ProgressBar>(R.id.progressBarShare).setVisibility(View.VISIBLE)
                        requireView().findViewById<ImageView>(R.id.imgShare).setVisibility(View.GONE)
                        requireView().findViewById<TextView>(R.id.shareText).setVisibility(View.GONE)

                        // The spinner replaces the icon and label until createLink or showMessage
                        // brings them back.
                        mPresenter.generateShareLink(
                            user,
                            sharjahApp.token()
                        )
                    } else {
                        Toast.makeText(
                            context,
                            "we are not able to detect you location",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else {
                //sharing is not visible
                requireView().findViewById<TextView>(R.id.shareText).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.shareText).text =
                    getString(R.string.tap_to_share)
            }
        } else {
            val signUpDialog = SignUpDialog.newInstance(this)
            signUpDialog.show(childFragmentManager, signUpDialog.tag)
        }
    }

    // Tapping the sheet header toggles the sheet. On touch down the handle halves tilt by -15 when
    // expanded or 15 when collapsed, and the peek height follows. On touch up they animate back
    // and the sheet flips state. Returning true for down is what lets the up event reach this
    // listener; other actions return false.
    private inline fun onMapSheetTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    arrowValueAnimator = startArrow(-15)
                } else if (mapBottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    arrowValueAnimator = startArrow(15)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                removeArrowAnimation()
                if (mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    mapBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    mapBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                }
                return true
            }
        }
        return false
    }

    // Needs both the map and a known location, even though the target is the fixed point rather
    // than the user.
    private fun navigateToMap() {
        if (mapboxMap != null && iaLatLng != null) {
            val position =
                CameraPosition.Builder().target(LatLng(25.321679, 55.520778)).bearing(15.0)
                    .build()
            mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    // Turns spoken guidance on: the presenter raises the volume to maximum, is_speaking is saved
    // for onResume, and the mute button replaces the speak button.
    private fun startSpeak() {
        mPresenter.setMaxVolume()
        PreferenceHelper.set(pref, "is_speaking", true)
        requireView().findViewById<FrameLayout>(R.id.btnMute).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.btnSpeak).visibility = View.GONE
    }

    // Counterpart of startSpeak: the volume is muted, is_speaking is saved as false, and the speak
    // button comes back.
    private fun stopSpeak() {
        mPresenter.muteVolume()
        PreferenceHelper.set(pref, "is_speaking", false)
        requireView().findViewById<FrameLayout>(R.id.btnMute).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.btnSpeak).visibility = View.VISIBLE
    }

    // Resets the share button to its idle white look with a hidden label and removes every
    // recorded peer layer that still exists. The work is posted to the UI thread, so any thread
    // can call this. Without an activity nothing happens, and the stored link is left for the
    // caller to clear.
    private fun stopSharingLink() {
        if(activity!=null){
            activity!!.runOnUiThread {
                requireView().findViewById<ImageView>(R.id.imgShare).setColorFilter(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.colorBloody
                    )
                )
                requireView().findViewById<ImageView>(R.id.imgShare)
                    .setImageResource(R.drawable.ic_location_share)

                requireView().findViewById<LinearLayout>(R.id.shareLayout).backgroundTintList =
                    ColorStateList.valueOf(Color.WHITE)
                requireView().findViewById<TextView>(R.id.shareText).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.shareText).text =
                    getString(R.string.tap_to_share)
                requireView().findViewById<TextView>(R.id.shareText).setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.colorBloody
                    )
                )

                layerIds.forEach {
                    val layer = mapboxMap?.style?.getLayer(it)
                    if (layer != null) {
                        mapboxMap?.style?.removeLayer(layer)
                    }
                }
            }
        }
    }

    // Presenter callback with the new share link. The current location, the user and the URL go to
    // LandingActivity, track updates start for the URL, and then the short link is built.
    // iaLocation!! throws when no location is stored.
    override fun shareLink(link: ShareLink) {
        val user = CommonUtils.getUser(context)!!

        landingActivity.shareDetail(iaLocation!!,user,link.url)
        landingActivity.updateUserTrack(link.url)
        createLink(link.url, user)
    }

    // Builds a short link from LandingActivity's long link. On success, the raw URL and the short
    // link are stored first, because setUpShareLocationBtmSheet reads share_link_short; then the
    // spinner hides and the sharing look applies. On failure, the icon and label come back.
    // Because the listener is bound to the activity, it is dropped if the activity stops first.
    private fun createLink(urlParam: String, user: User) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(landingActivity.createDynamicLink(urlParam))
            .buildShortDynamicLink()
            .addOnCompleteListener(activity!!) { task ->
                if (task.isSuccessful) {
                    // Short link created
                    val shortLink = task.result?.shortLink
                    PreferenceHelper.set(pref, "share_link_detail", urlParam)
                    PreferenceHelper.set(pref, "share_link_short", shortLink.toString())
                    setUpShareLocationBtmSheet(user)
                    requireView().findViewById<ProgressBar>(R.id.progressBarShare).isVisible = false
                    sharedLinkStart()

                } else {
                    // Error
                    requireView().findViewById<ProgressBar>(R.id.progressBarShare).isVisible = false
                    requireView().findViewById<ImageView>(R.id.imgShare).isVisible = true
                    requireView().findViewById<TextView>(R.id.shareText).isVisible = true
                }
            }
    }

    // Purple sharing-on look with only the icon showing. Used when a link is created, when
    // onViewCreated restores a stored link, and when a gesture closes the share sheet in stop
    // mode.
    private fun sharedLinkStart() {
        requireView().findViewById<ImageView>(R.id.imgShare).isVisible = true
        requireView().findViewById<ImageView>(R.id.imgShare).setColorFilter(Color.WHITE)
        requireView().findViewById<ImageView>(R.id.imgShare).setImageResource(R.drawable.ic_location_share)
        requireView().findViewById<LinearLayout>(R.id.shareLayout).backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(activity!!, R.color.colorInsuidePurple)
            )
        requireView().findViewById<TextView>(R.id.shareText).isVisible = false
    }

    // Only undoes the share spinner; the message text itself is never displayed.
    override fun showMessage(message: String) {
        if (requireView().findViewById<ProgressBar>(R.id.progressBarShare).isShown) {
            requireView().findViewById<ProgressBar>(R.id.progressBarShare).isVisible = false
            requireView().findViewById<ImageView>(R.id.imgShare).isVisible = true
            requireView().findViewById<TextView>(R.id.shareText).isVisible = true
        }
    }

    // Centres on the user's location. The bearing defaults to 0, which turns the map north-up.
    private fun animateCamera(bearing: Double = 0.0) {
        if (mapboxMap != null && iaLatLng != null) {
            val position = CameraPosition.Builder()
                .target(iaLatLng) // Sets the new camera position
                .bearing(bearing) // Rotate the camera
                .build()
            mapboxMap?.animateCamera(
                CameraUpdateFactory.newCameraPosition(position)
            )
        }
    }

    // Returns to browsing: the stop bar and route sheet hide, the directory sheet and search bar
    // return, route lines go, the marker gets the dot icon and following ends. If the view is
    // gone, the first line throws IllegalStateException, so the flags below are not reset either.
    private fun stopNavigation() {
        try {
            requireView().findViewById<LinearLayout>(R.id.stopNavigationLayout).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).isVisible = true
            requireView().findViewById<FrameLayout>(R.id.bottomSheetNavigation).isVisible = false
            requireView().findViewById<ConstraintLayout>(R.id.layoutEta).isVisible = false
            requireView().findViewById<ConstraintLayout>(R.id.llBottom).isVisible = true

            landingActivity.drawerOpen(0f)
            removePolyLine()
            marker?.let {
                it.icon = iaMarker
                mapboxMap?.updateMarker(it)
            }
            isAnimateCamera = false
            isStartNavigation = false
            translateRecenterLayout(0)
            changeStatusBarColor(R.color.colorStatusBar)
        } catch (e: IllegalStateException) {
            // avoid crash
            e.printStackTrace()
        }
    }

    // Short banner, hidden after 2000 ms. Each call posts its own hide, so a banner shown twice
    // within 2 s disappears 2 s after the first call.
    private fun showNotification(msg: String, img: Int) {
        requireView().findViewById<LinearLayout>(R.id.layoutNotification).isVisible = true
        requireView().findViewById<TextView>(R.id.txtMsg).text = msg
        requireView().findViewById<ImageView>(R.id.imgMsg).setImageResource(img)
        requireView().findViewById<LinearLayout>(R.id.layoutNotification).postDelayed({
            try {
                requireView().findViewById<LinearLayout>(R.id.layoutNotification).isVisible = false
            } catch (e: IllegalStateException) {
                // avoid crash
                e.printStackTrace()
            }

        }, 2000)
    }

    // Removes every polyline on the map. Before the map is ready, ?. yields null and !! throws
    // NullPointerException.
    private fun removePolyLine() {
        mapboxMap?.polylines!!.forEach {
            mapboxMap?.removePolyline(it)
        }
    }

    // Switches to the stop bar and turns on camera following. Within 1200 m of the fixed point the
    // marker takes the arrow icon; updateMarker runs either way so the map redraws the marker.
    private fun startNavigation() {

        requireView().findViewById<LinearLayout>(R.id.stopNavigationLayout).isVisible = true
        requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isVisible = false
        marker?.let {
            if (dist < 1200) {
                it.icon = iaArrowMarker
            }
            mapboxMap?.updateMarker(it)
        }
        isAnimateCamera = true
        isStartNavigation = true
        landingActivity.drawerOpen(1f)
    }

    // Sets the search field's layout weight. Weight 1 always applies; weight 0 applies only while
    // the field is empty, so typed text keeps the field wide. Other values are ignored, and weight
    // 0 with the text "gate" leaves the layout unchanged.
    private fun searchWeight(weightSum: Float) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, weightSum
        )
        val alphaBetSize = requireView().findViewById<EditText>(R.id.etSearchMap).text.toString().length
        if (alphaBetSize == 0 && weightSum == 0f) {
            requireView().findViewById<EditText>(R.id.etSearchMap).layoutParams = params
        } else if (weightSum == 1f) {
            requireView().findViewById<EditText>(R.id.etSearchMap).layoutParams = params
        }

    }

    // Opens the floor picker by growing it from its measured size to 136 by 112 dp over 150 ms,
    // rewriting its layout params on each frame. The animators are kept, which lets onMapClick
    // tell that the picker has been opened.
    private fun animate() {
        valueAnim = ValueAnimator.ofInt(
            requireView().findViewById<FrameLayout>(R.id.floorLayout).measuredHeight,
            CommonUtils.pxFromDp(context, 112f).toInt()
        )
        valueAnim!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams
            layoutParams.height = value
            requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams = layoutParams
        })
        valueAnim!!.duration = 150
        valueAnim!!.start()

        valueAnimWidth = ValueAnimator.ofInt(
            requireView().findViewById<FrameLayout>(R.id.floorLayout).measuredWidth,
            CommonUtils.pxFromDp(context, 136f).toInt()
        )
        valueAnimWidth!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams
            layoutParams.width = value
            requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams = layoutParams
        })
        valueAnimWidth!!.duration = 150
        valueAnimWidth!!.start()
    }

    // Shrinks the floor picker back to 56 by 56 dp and shows the recenter button again. The search
    // bar and directory sheet return only when no route is previewed or running.
    private fun animateReverse() {
        requireView().findViewById<ConstraintLayout>(R.id.recenterLayout).isVisible = true
        if (!requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isShown && !isStartNavigation) {
            requireView().findViewById<ConstraintLayout>(R.id.llBottom).isVisible = true
            requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).isVisible = true
        }
        requireView().findViewById<TextView>(R.id.initialText).alpha = 1f
        requireView().findViewById<LinearLayout>(R.id.floorContainer).alpha = 0f
        valueAnim = ValueAnimator.ofInt(
            requireView().findViewById<FrameLayout>(R.id.floorLayout).measuredHeight,
            CommonUtils.pxFromDp(context, 56f).toInt()
        )
        valueAnim!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams
            layoutParams.height = value
            requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams = layoutParams
        })
        valueAnim!!.duration = 150
        valueAnim!!.start()

        valueAnimWidth = ValueAnimator.ofInt(
            requireView().findViewById<FrameLayout>(R.id.floorLayout).measuredWidth,
            CommonUtils.pxFromDp(context, 56f).toInt()
        )
        valueAnimWidth!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams
            layoutParams.width = value
            requireView().findViewById<FrameLayout>(R.id.floorLayout).layoutParams = layoutParams
        })
        valueAnimWidth!!.duration = 150
        valueAnimWidth!!.start()
    }

    // afterTextChanged feeds the search: non-blank text is sent as typed, and blank or
    // whitespace-only text becomes an empty query, but only once POIs exist. onTextChanged
    // switches the layout between search mode and browse mode.
    private fun searchInputListener() {
        requireView().findViewById<EditText>(R.id.etSearchMap).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                if (text.toString().trim().isNotEmpty()) {
                    searchText(text.toString())
                } else if (poiList.isNotEmpty()) {
                    searchText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Any text puts the screen in search mode: the sheet expands, the cancel icon and
            // result title show, and the quick filters hide. Clearing the text returns everything
            // to browse mode and collapses the sheet.
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                if (text.isNotEmpty()) {
                    // compoundDrawableTintList needs API 23, so older devices keep the default
                    // icon tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<EditText>(R.id.etSearchMap).compoundDrawableTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorBloody
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.textDirectory)
                        .text = getString(R.string.result_for) + " " + text
                    mapBottomSheet.state = ViewPagerBottomSheetBehavior.STATE_EXPANDED
                    requireView().findViewById<ImageView>(R.id.imgCancelMap).isVisible = true
                    requireView().findViewById<LinearLayout>(R.id.etSearchLayout)
                        .setBackgroundResource(R.drawable.edit_txt_pressed)
                    requireView().findViewById<Group>(R.id.filterGroup).isVisible = false
                    requireView().findViewById<Group>(R.id.bottomMapGroup).isVisible = true
                    requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).alpha = 1f
                    // The weight is set only on the first character, not on every keystroke.
                    if (text.length == 1) {
                        searchWeight(1f)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<EditText>(R.id.etSearchMap).compoundDrawableTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorCoolGrey
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.textDirectory)
                        .text = getString(R.string.directory)
                    requireView().findViewById<LinearLayout>(R.id.etSearchLayout)
                        .setBackgroundResource(R.drawable.edit_txt_default)
                    requireView().findViewById<ImageView>(R.id.imgCancelMap).isVisible = false
                    requireView().findViewById<Group>(R.id.filterGroup).isVisible = true
                    requireView().findViewById<Group>(R.id.bottomMapGroup).isVisible = false
                    requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).alpha = 0f
                    mapBottomSheet.state = ViewPagerBottomSheetBehavior.STATE_COLLAPSED
                    searchWeight(0f)
                }

            }
        })
    }

    // Search pipeline: a 250 ms debounce, repeated queries dropped, matching on an io thread, and
    // results delivered on the main thread to the five pages. Page 0 gets all results and pages 1
    // to 4 one category each, compared ignoring case. For example, typing "caf" and then "cafe"
    // within 250 ms runs a single search for "cafe".
    private fun configureSearch() {
        poiSearchPublishSubject
            .debounce(250, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { query ->
                search(query)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each page gets its own list. An IndexOutOfBoundsException from one page is
                // logged, and the loop goes on to the next page.
                for (i in 0 until pagerAdapter.count) {
                    try {
                        when (i) {
                            0 -> {
                                (pagerAdapter.getItem(i) as PoiFragment).setPoiList(
                                    this,
                                    it as ArrayList<PoiDetail>,
                                    true
                                )
                            }
                            1//food
                            -> {
                                val list =
                                    it.filter { item -> item.category.equals("food & drink", ignoreCase = true) } as ArrayList<PoiDetail>
                                (pagerAdapter.getItem(i) as PoiFragment).setPoiList(
                                    this,
                                    list,
                                    true
                                )
                            }
                            2//shopping
                            -> {

                                val list =
                                    it.filter { item -> item.category.equals("shopping", ignoreCase = true) } as ArrayList<PoiDetail>
                                (pagerAdapter.getItem(i) as PoiFragment).setPoiList(
                                    this,
                                    list,
                                    true
                                )
                            }
                            3//services
                            -> {

                                val list =
                                    it.filter { item -> item.category.equals("services", ignoreCase = true) } as ArrayList<PoiDetail>
                                (pagerAdapter.getItem(i) as PoiFragment).setPoiList(
                                    this,
                                    list,
                                    true
                                )
                            }
                            4//utilities
                            -> {

                                val list =
                                    it.filter { item -> item.category.equals("utilities", ignoreCase = true) } as ArrayList<PoiDetail>
                                (pagerAdapter.getItem(i) as PoiFragment).setPoiList(
                                    this,
                                    list,
                                    true
                                )
                            }
                        }
                    } catch (ex: IndexOutOfBoundsException) {
                        ex.printStackTrace()
                    }
                }
            }

    }

    // Row tap from a list hosted by this fragment. The camera jumps to the POI at zoom 17 and tilt
    // 15 without animation. The floor label reads, for example, "1F" for levelid "1" or "GF" for
    // "0". The map style itself is not switched.
    fun showPoi(poiDetail: PoiDetail){
        val inputMethodManager =
            requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

        requireView().findViewById<TextView>(R.id.initialText).text = if (!poiDetail.levelid.equals("0", ignoreCase = true)) {
            "${poiDetail.levelid}F"
        } else {
            "GF"
        }

        val position = CameraPosition.Builder()
            .target(LatLng(poiDetail.lat!!, poiDetail.lng!!))
            .zoom(17.0) // zoom
            .tilt(15.0) // tilt
            .build()

        mapboxMap?.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * With peekHeight true, the sheet is collapsed to a 196 dp peek with the sharing-link label.
     * Otherwise it opens expanded with the live-location label.
     */
    private fun setUpShareLocationBtmSheet(user: User, peekHeight: Boolean = false) {

        // The behaviour is looked up again on each call, and each call adds one more slide
        // callback.
        shareLocationBottomSheet = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.shareLocationLayout))

        // The short link and profile URL are read at this point, so the share button below sends
        // the link that was stored before this call.
        val link = pref.getString("share_link_short", null)
        val profile_url = pref.getString("profile_url", null)
        requireView().findViewById<TextView>(R.id.txtLink).text = link
        // Initials are the first letter of each name, so first "Ab" and last "Cd" give "AC". With
        // an empty first name the whole avatar block is skipped.
        if (user.first_name.isNotEmpty()) {
            if (user.last_name.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.txtInitial).text = user.first_name.take(1) + user.last_name.take(1)
            } else {
                requireView().findViewById<TextView>(R.id.txtInitial).text = user.first_name.take(1)
            }
            if (user.profile_pic.isNotEmpty()) {
                // A stored profile_url takes precedence over the user's own picture.
                if (profile_url != null) {
                    GlideApp
                        .with(requireContext())
                        .load(profile_url)
                        .circleCrop()
                        .into(requireView().findViewById<ImageView>(R.id.imgUser))
                } else {
                    GlideApp
                        .with(requireContext())
                        .load(user.profile_pic)
                        .circleCrop()
                        .into(requireView().findViewById<ImageView>(R.id.imgUser))
                }
                requireView().findViewById<ImageView>(R.id.imgUser).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtInitial).visibility = View.INVISIBLE
            } else if (profile_url != null) {
                GlideApp
                    .with(requireContext())
                    .load(profile_url)
                    .circleCrop()
                    .into(requireView().findViewById<ImageView>(R.id.imgUser))
            } else {
                requireView().findViewById<ImageView>(R.id.imgUser).visibility = View.INVISIBLE
            }
        }

        shareLocationBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Only offsets in 0..1 reach drawerOpen; the negative offsets seen while the sheet
                // hides are skipped.
                if (slideOffset in 0.0..1.0) {
                    this@MapFragment.landingActivity.drawerOpen(slideOffset)
                }
            }
        })

        // Stop mode opens the sheet collapsed to a 196 dp peek; a new link opens it fully
        // expanded.
        if (peekHeight) {

            shareLocationBottomSheet.peekHeight =
                CommonUtils.pxFromDp(requireContext(), 196f).toInt()

            shareLocationBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            requireView().findViewById<TextView>(R.id.txtShareLiveLocation).text = getString(R.string.location_sharing_link)

            this.landingActivity.drawerOpen(1.0f)

        } else {

            requireView().findViewById<TextView>(R.id.txtShareLiveLocation).text = getString(R.string.location_live)
            shareLocationBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED

        }

        // Sends the short link as plain text through the system share chooser, then hides the
        // sheet. A null link appears as the text null.
        requireView().findViewById<ConstraintLayout>(R.id.btnAcceptShare).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Track my location at the Sharjah Airport"
            )
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "See my location live on the indoor map with the new Sharjah Airport app: ${link}"
            )

            startActivity(shareIntent)
            shareLocationBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }

    }

    // Starts a route preview and stores the destination first. With a known location, the router
    // gets the destination, the ETA line fills and the start bar shows. Without one, only a banner
    // shows, but poiDetailRouting has still been replaced.
    @SuppressLint("CheckResult")
    fun preview(poiDetail: PoiDetail) {
        poiDetailRouting = poiDetail

        if (iaLatLng != null) {

            smartNavigation(poiDetail)
            calculateEta(poiDetail)
            showNavigationLayout()

        } else {
            showNotification(
                "We are sorry! Try to finding your location",
                R.drawable.ic_compass
            )
        }
    }

    // levelid!!.toInt() throws NumberFormatException for a non-numeric level, and lat and lng must
    // be set.
    private fun smartNavigation(poiDetail: PoiDetail) {
        val destinationLatLng =
            LatLng(poiDetail.lat!!, poiDetail.lng!!)
        smartNavigator.setRouteDestination(
            destinationLatLng,
            poiDetail.levelid!!.toInt()
        )
    }

    // Preview layout: the directory sheet and search bar hide, the start bar shows, and the
    // recenter button and floor picker rise by 90 dp to clear it.
    @SuppressLint("SetTextI18n")
    private fun showNavigationLayout() {

        requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mapBackgroundOverlay).alpha = 0F
        requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.llBottom).visibility = View.GONE
        this.landingActivity.drawerOpen(1.0f)
        translateRecenterLayout(CommonUtils.pxFromDp(requireContext(), 90f).toInt())
        changeStatusBarColor(R.color.colorStatusBar)
    }

    // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
    // FLAG_TRANSLUCENT_STATUS cleared, so both flags are set before the colour.
    private fun changeStatusBarColor(res: Int) {
        val window = activity?.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window?.statusBarColor = ContextCompat.getColor(requireContext(), res)
    }

    // Undoes showNavigationLayout, and also removes route lines and moves the recenter button and
    // floor picker back to their resting place.
    private fun hideNavigationLayout() {
        requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.bottomSheetNavigation).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layoutEta).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.llBottom).visibility = View.VISIBLE
        this.landingActivity.drawerOpen(0.0f)
        changeStatusBarColor(R.color.colorStatusBar)
        removePolyLine()
        translateRecenterLayout(0)
    }

    // Fills the ETA panel for a preview and does nothing without a known location. Any exception,
    // such as one from a null English name, is caught and logged.
    private fun calculateEta(poiDetail: PoiDetail) {
        iaLatLng?.let {
            try {
                requireView().findViewById<ConstraintLayout>(R.id.layoutEta)
                    .visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgDirection).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtTurnDes)
                    .visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtGoing).text =
                    getString(R.string.going_to)
                requireView().findViewById<TextView>(R.id.txtDestination)
                    .visibility = View.VISIBLE

                // In Arabic, the Arabic name is shown when present and the English name otherwise;
                // every other language shows English.
                val isArabic = LocaleManager.getLanguage(context) == "ar"

                requireView().findViewById<TextView>(R.id.txtDestination).text = if (isArabic) {
                    if (poiDetail.poiMultilingual?.ar?.name != null) {
                        poiDetail.poiMultilingual?.ar?.name!!
                    } else {
                        poiDetail.poiMultilingual?.en?.name!!
                    }
                } else {
                    poiDetail.poiMultilingual?.en?.name!!
                }

                // Storing the destination here is what makes mReceiver start calling updateEta.
                destinationLatLng = LatLng(poiDetail.lat!!, poiDetail.lng!!)

                val distance = CommonUtils.getDistanceFromLatLonInMeters(
                    iaLatLng!!.latitude,
                    iaLatLng!!.longitude, poiDetail.lat!!, poiDetail.lng!!
                )
                // Walking time assumes 60 m per minute, and anything under one minute is shown in
                // seconds. Example: 150 m gives 2.5 min, printed as 3 mins because Java's %.0f
                // rounds half up; 45 m gives 0.75 min, shown as 45 seconds.
                var time = (distance / 60.0)
                var meterStrFormat = " meter"
                var minStrFormat = " mins"
                // The singular "meter" is used only for distances of 1 or less, which print as 0
                // or 1.
                if (distance > 1) {
                    meterStrFormat = " meters"
                }
                if (time < 1) {
                    minStrFormat = " seconds"
                    time *= 60
                }
                requireView().findViewById<TextView>(R.id.txtTime).text = String.format(
                    Locale.US,
                    "%.0f",
                    time
                ) + minStrFormat + " \u2022 " + String.format(
                    Locale.US,
                    "%.0f",
                    distance
                ) + meterStrFormat
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Shows a step, but only while the stop bar is visible. The direction arrow shows left or
    // right for 1.5 s, then returns to straight; "left" is checked first, and both checks are
    // case-sensitive. The upper line shows the destination name, in Arabic when selected and
    // available. The lower line shows the instruction, replaced after 1 s by "Walk straight"
    // unless it contains "location" in any case.
    private fun updateTurnByTurn(turn: String) {
        try {
            if (view!!.findViewById<LinearLayout>(R.id.stopNavigationLayout).isShown) {
                view!!.findViewById<TextView>(R.id.txtTurnDes)
                    .visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.imgDirection).visibility = View.VISIBLE

                //left
                if (turn.contains("left")) {
                    view!!.findViewById<ImageView>(R.id.imgDirection)
                        .setImageResource(R.drawable.ic_turn_up_left)
                } else if (turn.contains("right")) {
                    view!!.findViewById<ImageView>(R.id.imgDirection)
                        .setImageResource(R.drawable.ic_turn_up_right)
                }

                view!!.findViewById<ImageView>(R.id.imgDirection).postDelayed({
                    requireView().findViewById<ImageView>(R.id.imgDirection)
                        .setImageResource(R.drawable.ic_arrow_up)
                }, 1500)

                view!!.findViewById<TextView>(R.id.txtTurnDes).text = if (LocaleManager.getLanguage(
                        context
                    ) == "ar" && poiDetailRouting.poiMultilingual?.ar?.name != null
                ) {
                    poiDetailRouting.poiMultilingual?.ar?.name!!
                } else {
                    poiDetailRouting.poiMultilingual?.en?.name!!
                }
                view!!.findViewById<TextView>(R.id.txtDestination).text = turn

                if (!turn.contains("location", true)) {
                    view!!.findViewById<TextView>(R.id.txtDestination).postDelayed(
                        {
                            requireView().findViewById<TextView>(R.id.txtDestination).text =
                                "Walk straight"
                        },
                        1000
                    )
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    // Recomputes the ETA on each location with the same 60 m per minute estimate. At a distance of
    // 2 or less the user has arrived: the panel reads "arrived at", navigation stops and the panel
    // hides 3 s later. Example: 1.5 gives "2 seconds • 2 meter". iaLatLng and destinationLatLng
    // are read with !! before the try, so a null throws out of this method.
    private fun updateEta() {
        val distance = CommonUtils.getDistanceFromLatLonInMeters(
            iaLatLng!!.latitude,
            iaLatLng!!.longitude, destinationLatLng!!.latitude, destinationLatLng!!.longitude
        )
        var time = (distance / 60.0)
        try {
            val meterStrFormat: String
            if (distance > 2) {
                meterStrFormat = " meters"
            } else {
                requireView().findViewById<TextView>(R.id.txtGoing).text =
                    getString(R.string.arrived_at)
                requireView().findViewById<TextView>(R.id.txtDestination)
                    .visibility = View.GONE
                stopNavigation()
                Handler(Looper.getMainLooper()).postDelayed({
                    requireView().findViewById<ConstraintLayout>(R.id.layoutEta).visibility =
                        View.GONE
                }, 3000L)
                meterStrFormat = " meter"
            }
            var minStrFormat = " mins"
            if (time < 1) {
                minStrFormat = " seconds"
                time *= 60
            }
            requireView().findViewById<TextView>(R.id.txtTime).text = String.format(
                Locale.US,
                "%.0f",
                time
            ) + minStrFormat + " \u2022 " + String.format(
                Locale.US,
                "%.0f",
                distance
            ) + meterStrFormat
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Called on every keystroke; the debounce in configureSearch collapses bursts into one search.
    fun searchText(query: String) {
        poiSearchPublishSubject.onNext(query)
    }

    // Runs each time the page is shown to the user. It warns once about absent sensors, offers the
    // Bluetooth/Wi-Fi dialog once, hides the keyboard, starts beacon scanning or asks for
    // permission, and makes the first-ever camera flight to the fixed point.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // check whether gyroscope and accelerometer sensors are available
            val hasGyro =
                activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
            val hasAccelerometer =
                activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)

            pref = PreferenceHelper.defaultPrefs(context)

            val isGeoServiceEnabled = PreferenceHelper[pref, "geo fence", false]

            if (!isGyroMsgVisible) {
                // Warns when geofencing is on and there is no gyroscope, or when there is no
                // accelerometer at all. The !! assume the fragment is attached, so both feature
                // checks returned a value.
                if ((isGeoServiceEnabled!! && !hasGyro!!) || !hasAccelerometer!!) {
                    val notificationMsg = getString(R.string.sensor_msg)
                    showNotificationMessage(notificationMsg)
                    isGyroMsgVisible = true
                }
            }

            // The dialog is offered only while geofencing is on, and only when Bluetooth or Wi-Fi
            // is off.
            if (isGeoServiceEnabled!! && bluetoothWifiPermissionDialog == null) {
                val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val mWiFiManager =
                    activity?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // A device without Bluetooth has no adapter; then only Wi-Fi is asked for.
                if (mBluetoothAdapter?.isEnabled == false || !mWiFiManager.isWifiEnabled) {
                    bluetoothWifiPermissionDialog =
                        BluetoothWifiPermissionDialog.newInstance(this@MapFragment)
                    bluetoothWifiPermissionDialog!!.show(childFragmentManager, "wifiBluetooth")
                }
            }

            //hide keyboard
            CommonUtils.hideKeyboard(activity!!, requireView())

            tutorial()

            // animate the camera to the default location only once
            if (mapboxMap != null) {
                // map_animate is saved after the first flight, so later visits skip the flight and
                // onMapReady no longer starts zoomed out.
                if (!PreferenceHelper[pref, "map_animate", false]!!) {
                    mapboxMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(25.321679, 55.520778),
                            17.0
                        ), 3000
                    )
                    PreferenceHelper[pref, "map_animate"] = true
                }
            }

            if (requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isShown
                || isStartNavigation
            ) {
                isTranslate = true
            } else if (isTranslate) {
                isTranslate = false
            }

            // Reversing the arrow animator writes mapBottomSheet.peekHeight in its update
            // listener, so it is only done once mapBottomSheet has been set.
            if (this::mapBottomSheet.isInitialized) {
                removeArrowAnimation()
            }
        }
    }

    // Case-insensitive substring search over English and Arabic names. The query is quoted into
    // the regex, so characters such as "." or "(" match literally. An empty query returns the
    // whole list when one exists. Example: "GATE 2" becomes "gate 2" and matches "Gate 21".
    private fun search(query: String): List<PoiDetail> {

        if (query.isEmpty() && poiList.isNotEmpty()) {
            return poiList
        }
        val searchTerm: String = query.trim().toLowerCase()
        val pattern: Pattern = Pattern.compile(".*${Pattern.quote(searchTerm)}.*") //. represents single character
        val filteredModelList: ArrayList<PoiDetail> = ArrayList()
        for (model: PoiDetail in poiList) {
            val englishName: String?
            val arabicName: String?

            if (model.poiMultilingual?.ar == null) {
                // A POI without Arabic text gets a rebuilt value filled from its English fields,
                // so the Arabic check sees the English name. This also changes the shared POI
                // object.
                val local: ShjLocal = ShjLocal(model.poiMultilingual!!.en.locationText,
                        model.poiMultilingual!!.en.description,
                        model.poiMultilingual!!.en.name)
                model.poiMultilingual =
                        PoiMultilingual(local, model.poiMultilingual!!.en, local, local)
            }
            englishName = model.poiMultilingual?.en?.name?.toLowerCase(Locale.ROOT)
            arabicName = model.poiMultilingual?.ar?.name?.toLowerCase(Locale.ROOT)

            // englishName!! throws when the English name is null. The Arabic side is read only
            // when the English name does not match.
            if (pattern.matcher(englishName!!).matches() || pattern.matcher(arabicName!!).matches()) {
                filteredModelList.add(model)
            }

        }
        return filteredModelList
    }

    // Builds the custom tab views. Titles, icons and colours are indexed by page position, so the
    // string array and both arrays here need an entry for every page. Icon 0 leaves the first tab
    // without an image.
    private fun setupTabIcons() {
        val title: Array<String> = resources.getStringArray(R.array.map_filter_tabs)
        val imageResId: Array<Int> = arrayOf(0, R.drawable.ic_food, R.drawable.ic_shop, R.drawable.ic_services, R.drawable.ic_facilities)
        var colorResId:Array<Int> = arrayOf(R.color.tab_all_places_txt_color,R.color.food_filter_selector_color,R.color.shop_filter_selector_color,R.color.services_filter_selector_color,R.color.facility_filter_selector_color)

        with(requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter)) {
            this.setSelectedIndicatorColors(
                    ContextCompat.getColor(requireContext(),R.color.colorInsuidePurple),
                    ContextCompat.getColor(requireContext(),R.color.colorOrange),
                    ContextCompat.getColor(requireContext(),R.color.colorBlue),
                    ContextCompat.getColor(requireContext(),R.color.colorBlueDark),
                    ContextCompat.getColor(requireContext(),R.color.colorBloodyDry))
        }

        val inflater = LayoutInflater.from(requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).context)
        requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).setCustomTabView { container, position, _ ->
            val tab = inflater.inflate(R.layout.tab, container, false)
            tab.findViewById<AppCompatImageView>(R.id.tabImage).setImageResource(imageResId[position])
            tab.findViewById<TextView>(R.id.txtTabName).setTextColor(resources.getColorStateList(colorResId[position]))
            tab.findViewById<TextView>(R.id.txtTabName).text = title[position]

            tab
        }
    }

    // As the route sheet opens, its title blends from grey to red and scales from 0.67 to 1.0;
    // offset 0.5, for example, gives 0.835. Expanding the sheet also hides the quick filters.
    private fun setNavigationBottomSheet() {

        val colorGrey = ContextCompat.getColor(requireContext(), R.color.colorCoolGrey)
        val colorRed = ContextCompat.getColor(requireContext(), R.color.colorBloody)

        bottomSheetBehaviorNavigation = BottomSheetBehavior.from(requireView()
                .findViewById<FrameLayout>(R.id.bottomSheetNavigation))
        bottomSheetBehaviorNavigation.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset in 0.0..1.0) {
                    // move **title** & shrink
                    val multiplier: Double = 0.33
                    requireView().findViewById<TextView>(R.id.textDirection).setTextColor(ColorUtils.blendARGB(colorGrey,colorRed,slideOffset))
                    requireView().findViewById<TextView>(R.id.textDirection).scaleX = (multiplier * slideOffset).toFloat() + 0.67f
                    requireView().findViewById<TextView>(R.id.textDirection).scaleY = (multiplier * slideOffset).toFloat() + 0.67f
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                }
            }
        })

    }

    // Binds the directory sheet to the five POI pages and the filter tabs. Slide offsets in 0..1
    // drive the drawer offset, the title colour and a 1.0 to 1.5 scale, the tab and quick-filter
    // fades, and a 0 to 0.4 map overlay. Collapsing re-enables swiping of the host pager and
    // resets the peek to 179 dp; expanding disables swiping.
    private fun setupMapBottomSheet() {

        try {
            mapBottomSheet = ViewPagerBottomSheetBehavior.from<LinearLayout>(requireView()
                    .findViewById(R.id.bottomSheetLayoutMap))
            pagerAdapter = MapPagerAdapter(childFragmentManager, getFragments())
            requireView().findViewById<ViewPager>(R.id.mapViewPager).adapter = pagerAdapter

            translateHeight = CommonUtils.pxFromDp(requireContext(), 30.0f)

            requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).setViewPager(requireView().findViewById(R.id.mapViewPager))

            // A limit of 5 keeps all five pages created alongside the visible one.
            requireView().findViewById<ViewPager>(R.id.mapViewPager).offscreenPageLimit = 5

            val colorGrey = ContextCompat.getColor(requireContext(), R.color.colorCoolGrey)
            val colorRed = ContextCompat.getColor(requireContext(), R.color.colorBloody)

            // Needed so the sheet follows the scrolling view of the page currently shown rather
            // than that of the first page.
            BottomSheetUtils.setupViewPager(requireView().findViewById(R.id.mapViewPager))

            mapBottomSheet.setBottomSheetCallback(object: ViewPagerBottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The search bar shift runs for every offset, including the negative ones
                    // while the sheet hides.
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY = translateHeight * slideOffset
                    if (slideOffset in 0.0..1.0) {
                        // move **title** & shrink
                        landingActivity.drawerOpen(slideOffset)
                        val multiplier: Float = 0.5f
                        requireView().findViewById<TextView>(R.id.textDirectory).setTextColor(ColorUtils.blendARGB(colorGrey,colorRed,slideOffset))
                        requireView().findViewById<TextView>(R.id.textDirectory).scaleX = 1f + multiplier * slideOffset
                        requireView().findViewById<TextView>(R.id.textDirectory).scaleY = 1f + multiplier * slideOffset
                        // move filter bar tabs
                        requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).alpha = slideOffset
                        requireView().findViewById<Button>(R.id.btnShopping).alpha = 1-slideOffset
                        requireView().findViewById<Button>(R.id.btnFoodDrink).alpha = 1 - slideOffset
                        requireView().findViewById<LinearLayout>(R.id.mapBackgroundOverlay).alpha = 0.4f*slideOffset
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(false)
                            requireView().findViewById<LinearLayout>(R.id.mapBackgroundOverlay).alpha = 0.0f
                            requireView().findViewById<Group>(R.id.filterGroup).visibility = View.VISIBLE
                            requireView().findViewById<Button>(R.id.btnShopping).alpha = 1f
                            requireView().findViewById<Button>(R.id.btnFoodDrink).alpha = 1f
                            mapBottomSheet.peekHeight = CommonUtils.pxFromDp(requireContext(), 179.0f).toInt()
                            removeArrowAnimation()

                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                            landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(true)
                            removeArrowAnimation()

                        }
                    }
                }
            })

        } catch (e: IllegalArgumentException) {
            // If the view has no such behaviour, from() throws IllegalArgumentException. It is
            // logged and mapBottomSheet stays unset, so later reads of it throw.
            e.printStackTrace()
        }

        // Both quick filters start activated. A tap flips the state and passes the negated state
        // to filterSymbolLayerPoi for the layer of the floor shown, so the first tap passes true
        // and the second false.
        requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = true
        requireView().findViewById<Button>(R.id.btnShopping).isActivated = true
        requireView().findViewById<Button>(R.id.btnShopping).setOnClickListener {
            if (mapboxMap != null) {
                requireView().findViewById<Button>(R.id.btnShopping).isActivated = !requireView().findViewById<Button>(R.id.btnShopping).isActivated
                mPresenter.filterSymbolLayerPoi(mapboxMap!!, shownFloorLayer(), "shop", !requireView().findViewById<Button>(R.id.btnShopping).isActivated)

            }else{
                showNotification("map not loader yet",R.drawable.ic_alert_triangle)
            }
        }

        requireView().findViewById<Button>(R.id.btnFoodDrink).setOnClickListener {
            if (mapboxMap != null) {
                requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = !requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated
                mPresenter.filterSymbolLayerPoi(mapboxMap!!, shownFloorLayer(), "food", !requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated)
            }else{
                showNotification("map not loader yet",R.drawable.ic_alert_triangle)
            }
        }

    }

    // Plays the last arrow animation backwards, bringing the handle halves and the peek height
    // back to where that touch began.
    private fun removeArrowAnimation() {
        if (arrowValueAnimator != null) {
            arrowValueAnimator?.reverse()
            arrowValueAnimator?.removeAllListeners()
        }
    }

    // Rotates the two handle halves in opposite directions, from the right half's current angle to
    // angle, over 150 ms. The peek height is set to 179 dp plus the angle in pixels; 15 gives 179
    // dp plus 15 px.
    private fun startArrow(angle: Int): ValueAnimator {
        val originalHeight = CommonUtils.pxFromDp(requireContext(), 179.0f).toInt()

        val initialRotation = requireView().findViewById<TextView>(R.id.handleRight).rotation.toInt()

        val valueAnimator: ValueAnimator? = ValueAnimator.ofInt(initialRotation, angle).apply {

            addUpdateListener { it ->
                val rot = it.animatedValue as Int
                requireView().findViewById<TextView>(R.id.handleRight).rotation = rot.toFloat()
                requireView().findViewById<TextView>(R.id.handleLeft).rotation = -rot.toFloat()
                mapBottomSheet.peekHeight = originalHeight+rot
            }

            duration = 150L // milliseconds
        }
        valueAnimator!!.start()
        return valueAnimator
    }

    // Without map_animate the camera starts at a wide zoom-11 view, so the first visit can fly in
    // later. The first-floor style request is superseded at once by the ground style. Only the
    // ground callback adds its layer, and only if showAllPoi has already filled level0Features;
    // otherwise showAllPoi adds the layer itself.
    override fun onMapReady(mapboxMap: MapboxMap) {
        this@MapFragment.mapboxMap = mapboxMap

        if (!pref.getBoolean("map_animate", false)) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(25.317491, 55.3705154), 11.00))
        }

        // No style is loaded yet, so mapboxMap.style is null and this adds nothing; the call
        // inside the setStyle callback does the work.
        addImagesToMap()
        // translateTopHeader is only set here, so headerHide relies on the map having become ready
        // first.
        translateTopHeader = CommonUtils.pxFromDp(requireContext(), 48f)
        requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).translationY = translateTopHeader
        mapboxMap.addOnMapClickListener(this)
        mapboxMap.addOnCameraMoveStartedListener(this)
        mapboxMap.setStyle(getString(R.string.mapbox_style_sharjah_first_floor))
        mapboxMap.setStyle(getString(R.string.mapbox_style_sharjah)) {
            addImagesToMap()
            if (level0Features.isNotEmpty()) {
                mPresenter.addSymbolLayer(mapboxMap, "source_floor_0", "layer_floor_0", level0Features)
            }
        }
    }

    // Only user gestures count; moves made by code, including the following in onHeadingChanged,
    // keep isAnimateCamera. A gesture stops following, shows the recenter button and closes a
    // share prompt left open. In stop mode the sharing look stays; otherwise the button returns to
    // idle.
    override fun onCameraMoveStarted(reason: Int) {
        if (reason == MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE) {
            isAnimateCamera = false
            if (!requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).isShown) {
                requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).visibility = View.VISIBLE
            }

            if (requireView().findViewById<TextView>(R.id.shareText).isShown) {
                if (requireView().findViewById<TextView>(R.id.shareText).text.toString() ==
                    getString(R.string.stop_sharing)) {
                    sharedLinkStart()
                } else {
                    stopSharingLink()
                }
                try {
                    shareLocationBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                } catch (e: UninitializedPropertyAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // A tap outside a route toggles the header. Rendered features under the tap are matched
    // against POIs by property name, since showAllPoi stores each POI under its own id. The first
    // match for each feature opens the detail dialog, so overlapping features can open more than
    // one dialog. The tap is always consumed.
    override fun onMapClick(point: LatLng): Boolean {
        if (!requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isShown &&
            !requireView().findViewById<LinearLayout>(R.id.stopNavigationLayout).isShown) {
            headerHide()
        }
        val screenPoint: PointF? = mapboxMap?.projection?.toScreenLocation(point)
        val features: MutableList<Feature>? =
            mapboxMap?.queryRenderedFeatures(
                screenPoint!!
            )

        if (features!!.isNotEmpty() && poiList.isNotEmpty()) {
            for (feature in features) {
                for (detail in poiList) {
                    if (feature.getProperty(detail.id) != null) {
                        // Falls back to 0 when the image property is not a number
                        var itemImage = 0
                        try {
                            itemImage = feature.getStringProperty("image").toInt()
                        } catch (n: NumberFormatException) {
                        }
                        PoiDetailDialog.newInstance(this@MapFragment, detail, itemImage).show(
                            parentFragmentManager,
                            "PoiDetailDialog"
                        )
                        break
                    }
                }
            }
        }

        // Any map tap collapses the mobility button and, while limited mobility is on, shows its
        // banner again.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).shrink()
        if (requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).text ==
            getString(R.string.stop_mobility)) {
            requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).visibility = View.VISIBLE
        }

        // valueAnim is set only once the floor picker has been opened, so from then on every map
        // tap closes the picker.
        if (valueAnim != null) animateReverse()
        return true
    }

    // Toggles the pager tab header between hidden and shown
    private fun headerHide() {
        if (!translateHeader) {
            requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).translationY = 0f
            // The banner moves up when the header hides and back down when it shows, following the
            // tab strip.
            animator =
                mPresenter.animate(landingActivity.findViewById<CustomPagetTabStrip>(R.id.pagerTab), -translateTopHeader.toInt())
            translateHeader = true
        } else {
            // animator exists here because the flag only becomes true after the first branch has
            // assigned it.
            animator.reverse()
            requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).translationY = translateTopHeader
            translateHeader = false
        }
    }

    // Moves the recenter button and the floor picker by the same offset through the presenter; an
    // offset of 0 puts them back.
    private fun translateRecenterLayout(translateHeight: Int) {
        animatorRecenter = mPresenter.animate(requireView().findViewById<ConstraintLayout>(R.id.recenterLayout), translateHeight)
        mPresenter.animate(requireView().findViewById<FrameLayout>(R.id.floorLayout), translateHeight)
    }

    // Before M, permissions are granted at install time, so this returns true without checking.
    private fun hasPermissions(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(requireContext(),
                        permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    // Five pages, matching the tab arrays in setupTabIcons and the index branches in showAllPoi
    // and configureSearch.
    private fun getFragments(): MutableList<Fragment> {
        val fList = mutableListOf<Fragment>()
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        return fList
    }

    // Presenter callback with the loaded POIs. It fills the five pages, then turns each POI into a
    // map feature. The feature carries the whole POI as JSON under its id (used by onMapClick),
    // its level for the floor split, and a colour class and icon chosen by category and
    // subcategory. A POI whose category or subcategory has no branch gets no feature, so it is
    // listed but not drawn.
    override fun showAllPoi(poiList: MutableList<PoiDetail>) {
        // The cast requires the presenter to pass an ArrayList and throws otherwise.
        this.poiList = poiList as ArrayList<PoiDetail>
        for (i in 0..pagerAdapter.count-1) {
            try {
                val item = pagerAdapter.getItem(i) as PoiFragment
                when (i) {
                    0 -> item.setPoiList(this, poiList)
                    1 -> item.setPoiList(this, poiList.filter { it.category.equals("Food & Drink", true) } as ArrayList<PoiDetail>)
                    2 -> item.setPoiList(this, poiList.filter { it.category.equals("Shopping", true) } as ArrayList<PoiDetail>)
                    3 -> item.setPoiList(this, poiList.filter { it.category.equals("Services", true) } as ArrayList<PoiDetail>)
                    4 -> item.setPoiList(this, poiList.filter { it.category.equals("Utilities", true) } as ArrayList<PoiDetail>)
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }

        var gson: Gson = Gson()

        val symbolLayerIconFeatures = ArrayList<Feature>()

        poiList.forEach { poi ->
            val feature = Feature.fromGeometry(Point.fromLngLat(poi.lng!!, poi.lat!!))
            feature.addProperty(poi.id, gson.toJsonTree(poi))
            feature.addStringProperty("level", poi.levelid!!)
            // The POI's text is rebuilt for the app language. The English entry is kept, and the
            // other three slots all get the chosen entry, which falls back to English when that
            // language is absent; with language hi and no Hindi text, they all get English. The
            // POI objects are shared, so the lists and search see this change.
            poi.poiMultilingual = when (LocaleManager.getLanguage(context)) {
                "ar" -> if (poi.poiMultilingual?.ar == null) poi.poiMultilingual?.en!! else poi.poiMultilingual?.ar!!
                "en" -> poi.poiMultilingual?.en!!
                "hi" -> if (poi.poiMultilingual?.hi == null) poi.poiMultilingual?.en!! else poi.poiMultilingual?.hi!!
                "ru" -> if (poi.poiMultilingual?.ru == null) poi.poiMultilingual?.en!! else poi.poiMultilingual?.ru!!
                else -> poi.poiMultilingual?.en!!
            }.let { PoiMultilingual(it, poi.poiMultilingual!!.en, it, it) }
            // Food, shopping, services, gates, check-in counters and baggage claim carry name
            // properties; the other utilities are drawn as icons only.
            when (poi.category?.toLowerCase(Locale.ROOT)) {
                "food & drink" -> {
                    feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                    feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                    feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                    feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                    feature.addStringProperty("color", "food")
                    // Icons are given as drawable ids converted to strings, the same key form that
                    // addImagesToMap registers.
                    feature.addStringProperty("image", R.drawable.ic_fnb_food_key.toString())
                    symbolLayerIconFeatures.add(feature)
                }
                "shopping" -> {
                    feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                    feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                    feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                    feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                    feature.addStringProperty("color", "shop")
                    feature.addStringProperty("image", R.drawable.ic_shopping_bag.toString())
                    symbolLayerIconFeatures.add(feature)
                }
                "utilities" -> {
                    // Every utility gets the utility colour class, but its feature is kept only
                    // when the subcategory has a branch below.
                    feature.addStringProperty("color", "utility")
                    when (poi.subcategory?.toLowerCase(Locale.ROOT)) {
                        "prayer room" -> {
                            feature.addStringProperty("image", R.drawable.ic_prayer_room.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "lost and found" -> {
                            feature.addStringProperty("image", R.drawable.ic_lost_and_found.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "toilet" -> {
                            feature.addStringProperty("image", "2131231404")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "male toilet" -> {
                            feature.addStringProperty("image", "2131231312")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "female toilet" -> {
                            feature.addStringProperty("image", "2131230926")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "bus" -> {
                            feature.addStringProperty("image", R.drawable.bus.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "car" -> {
                            feature.addStringProperty("image", R.drawable.car.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "fids" -> {
                            feature.addStringProperty("image", R.drawable.fids.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "lift" -> {
                            feature.addStringProperty("image", "2131231309")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "emergency exit", "exit" -> {
                            feature.addStringProperty("image", "2131230922")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "gates" -> {
                            feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                            feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                            feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                            feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                            feature.addStringProperty("image", R.drawable.ic_gate.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "metro" -> {
                            feature.addStringProperty("image", "2131231340")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "train" -> {
                            feature.addStringProperty("image", "2131231340")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "help desk" -> {
                            feature.addStringProperty("image", R.drawable.ic_information_desk.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "service desk" -> {
                            feature.addStringProperty("image", R.drawable.ic_information_desk.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "check-in counters" -> {
                            feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                            feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                            feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                            feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                            feature.addStringProperty("image", "2131230861")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "medical" -> {
                            feature.addStringProperty("image", R.drawable.ic_medical.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "security screening" -> {
                            feature.addStringProperty("image", R.drawable.ic_security.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "customs" -> {
                            feature.addStringProperty("image", "2131230900")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "escalator" -> {
                            feature.addStringProperty("image", "2131230920")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "baby changing room" -> {
                            feature.addStringProperty("image", R.drawable.baby_changing_room_key.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "charging" -> {
                            feature.addStringProperty("image", "2131231372")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "disabled toilet" -> {
                            feature.addStringProperty("image", "2131230908")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "passport control" -> {
                            feature.addStringProperty("image", "2131231368")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "staircase" -> {
                            feature.addStringProperty("image", "2131231393")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "smoking room" -> {
                            feature.addStringProperty("image", R.drawable.ic_smoking_room.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "drinking water" -> {
                            feature.addStringProperty("image", R.drawable.ic_water_spout.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "transit" -> {
                            feature.addStringProperty("image", R.drawable.ic_transit.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "seating" -> {
                            feature.addStringProperty("image", R.drawable.ic_seating.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                        "baggage claim" -> {
                            feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                            feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                            feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                            feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                            feature.addStringProperty("image", R.drawable.baggage_claim_key.toString())
                            symbolLayerIconFeatures.add(feature)
                        }
                    }
                }
                "services" -> {
                    feature.addStringProperty("name", poi.poiMultilingual!!.en.name)
                    feature.addStringProperty("name_ar", poi.poiMultilingual!!.ar?.name)
                    feature.addStringProperty("name_hi", poi.poiMultilingual!!.hi?.name)
                    feature.addStringProperty("name_ru", poi.poiMultilingual!!.ru?.name)
                    feature.addStringProperty("color", "service")
                    when (poi.subcategory?.toLowerCase(Locale.ROOT)) {
                        "lounge" -> {
                            feature.addStringProperty("image", "2131231311")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "atm" -> {
                            feature.addStringProperty("image", "2131230818")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "children's play area" -> {
                            feature.addStringProperty("image", "2131231371")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "ticket counter" -> {
                            feature.addStringProperty("image", "2131231403")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "currency exchange" -> {
                            feature.addStringProperty("image", "2131230921")
                            symbolLayerIconFeatures.add(feature)
                        }
                        "telephone" -> {
                            feature.addStringProperty("image", "2131231370")
                            symbolLayerIconFeatures.add(feature)
                        }
                    }
                }
            }
        }

        // Features with a level other than "0" or "1" are dropped here. The ground layer is added
        // now only when the map exists; onMapReady covers the case where the map comes later.
        level0Features = symbolLayerIconFeatures.filter { it.getStringProperty("level") == "0" } as ArrayList<Feature>
        level1Features = symbolLayerIconFeatures.filter { it.getStringProperty("level") == "1" } as ArrayList<Feature>

        if (mapboxMap != null)
            mPresenter.addSymbolLayer(mapboxMap!!, "source_floor_0", "layer_floor_0", level0Features)

    }

    /**
     * iconResId must be a bitmap resource, because BitmapFactory.decodeResource returns null for
     * resources it cannot decode.
     */
    private fun getMarkerIcon(iconResId: Int): Bitmap {
        return BitmapFactory.decodeResource(this.resources, iconResId)
    }

    // Restores the saved speaking choice, then restarts positioning. The receiver is unregistered
    // first so it stays registered once, and the same PendingIntent is used that onPause later
    // passes to removeLocationUpdates.
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        if (pref.getBoolean("is_speaking", false)) {
            startSpeak()
        } else {
            stopSpeak()
        }
        if (this::mLocationManager.isInitialized) {
            // onPause unregistered the receiver; once only, as onCreateView registered it too.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver)
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, IntentFilter("location-update"))
            mLocationManager.requestLocationUpdates(
                IALocationRequest.create(),
                getPendingIntent()
            )
            // Heading and orientation updates are requested with a 5-degree sensitivity each;
            // onHeadingChanged turns headings into camera bearing.
            mLocationManager.registerOrientationListener(IAOrientationRequest(5.0, 5.0), this)
            mLocationManager.registerRegionListener(mRegionListener)
        } else {
            reInitIA()
        }
    }

    // Creates a new IALocationManager and registers the same updates and listeners as onResume;
    // checkGeoFence calls this when tracking restarts.
    private fun reInitIA() {
        mLocationManager = IALocationManager.create(this.context)
        mLocationManager.requestLocationUpdates(
            IALocationRequest.create(),
            getPendingIntent()
        )
        mLocationManager.registerOrientationListener(IAOrientationRequest(5.0, 5.0), this)
        mLocationManager.registerRegionListener(mRegionListener)
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // When the page pauses, the volume goes back to maximum and broadcast and location updates
        // stop; the orientation and region listeners stay registered.
        mPresenter.setMaxVolume()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver)
        mLocationManager.removeLocationUpdates(getPendingIntent())
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    // Releases beacon scanning, the router and speech. smartNavigator is lateinit, so this relies
    // on onCreateView having run.
    override fun onDestroy() {
        if (proximityManager != null) {
            proximityManager!!.disconnect()
            proximityManager = null
        }
        smartNavigator.invalidateSmartRouter()
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The location manager is destroyed with the view, and onCreateView creates a new one if
        // the view is built again.
        mLocationManager.destroy()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    // Speech is set to US English whatever language LocaleManager reports.
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            tts?.language = Locale.US
        }
    }

    private fun getPendingIntent(): PendingIntent {
        // On M and above FLAG_MUTABLE is added, so the location can be filled in. The request code 0 and the same Intent resolve
        // to one matching PendingIntent each time, so the one built in onPause matches the one
        // registered in onResume and removeLocationUpdates can cancel it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(
                context,
                0,
                Intent(activity, LocationService::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getService(
                context,
                0,
                Intent(activity, LocationService::class.java),
                0
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    override fun onOrientationChange(timestamp: Long, orientation: DoubleArray) {
    }

    // While navigating with following on and a known location, each heading update eases the
    // camera to the user, using the heading as bearing. Easing counts as a move made by code, so
    // onCameraMoveStarted does not stop following.
    override fun onHeadingChanged(timeStamp: Long, heading: Double) {
        val latLng = iaLatLng
        if (isAnimateCamera && isStartNavigation && mapboxMap != null && latLng != null) {
            val position = CameraPosition.Builder()
                .target(latLng) // Sets the new camera position
                .bearing(heading) // Rotate the camera
                .build() // Creates a CameraPosition from the builder
            mapboxMap?.easeCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The floor label opens the picker and hides the recenter button, search bar and
            // directory sheet until animateReverse brings them back.
            R.id.initialText -> {
                animate()
                requireView().findViewById<TextView>(R.id.initialText).alpha = 0f
                requireView().findViewById<LinearLayout>(R.id.floorContainer).alpha = 1f
                requireView().findViewById<ConstraintLayout>(R.id.recenterLayout).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.llBottom).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).visibility = View.GONE
            }
            // A tap on the collapsed button only extends it and hides the banner. A tap on the
            // extended button toggles limited-mobility mode according to its label, reloads the
            // router with the matching routes file, recolours the button and collapses it again.
            R.id.extFabMobility -> {
                if (requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).isExtended) {
                    if (requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).text == getString(
                            R.string.stop_mobility
                        )
                    ) {
                        requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout)
                            .visibility = View.GONE
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).text =
                            getString(R.string.start_limited_mobility)
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility)
                            .setTextColor(Color.parseColor("#BA0C2F"))
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).backgroundTintList =
                            ColorStateList.valueOf(Color.WHITE)
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).iconTint =
                            ColorStateList.valueOf(Color.parseColor("#BA0C2F"))
                        smartNavigator.initializeModules("sharjah_routes.json")
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).visibility =
                            View.VISIBLE
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).text =
                            getString(R.string.stop_mobility)
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility)
                            .setTextColor(Color.WHITE)
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor("#3023AE"))
                        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).iconTint =
                            ColorStateList.valueOf(Color.WHITE)
                        smartNavigator.initializeModules("limited_mobility_routes.json")
                    }
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility)
                        .shrink()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).visibility =
                        View.GONE
                    requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility)
                        .extend()
                }

            }
            // Both floor choices reload the style even when it is already shown, unlike
            // showGroundFloor and showFirstFloor.
            R.id.groundFloor -> {
                requireView().findViewById<TextView>(R.id.initialText)
                    .text = getString(R.string.gf)
                animateReverse()
                mapboxMap?.setStyle(getString(R.string.mapbox_style_sharjah)) {
                    addImagesToMap()
                    mPresenter.addSymbolLayer(
                        mapboxMap!!,
                        "source_floor_0",
                        "layer_floor_0",
                        level0Features
                    )
                }
                showNotification(getString(R.string.msg_ground_floor), R.drawable.ic_compass)
            }
            R.id.firstFloor -> {
                animateReverse()
                mapboxMap?.setStyle(getString(R.string.mapbox_style_sharjah_first_floor)) {
                    addImagesToMap()
                    mPresenter.addSymbolLayer(
                        mapboxMap!!,
                        "source_floor_1",
                        "layer_floor_1",
                        level1Features
                    )
                }
                requireView().findViewById<TextView>(R.id.initialText)
                    .text = getString(R.string.firstF)
                showNotification(getString(R.string.msg_first_floor), R.drawable.ic_compass)
            }
        }
    }

    // Registers every icon from the presenter's image list under its drawable id as a string, the
    // same key the image property uses. It must run after each setStyle, since a new style starts
    // without these images; before any style loads it does nothing.
    private fun addImagesToMap() {
        val iconsBitmap = HashMap<String, Bitmap>()
        mPresenter.poiImageMap().forEach {
            iconsBitmap[it.toString()] = getMarkerIcon(it)
        }
        mapboxMap?.style?.addImages(iconsBitmap)
    }

    // When the user is logged in, sends each location to sharing, preferring the app deep link
    // over the stored share link; with neither, nothing is sent.
    private fun updateTrackDetail(location: IALocation) {
        val deepLink = pref.getString("share_link_detail", null)
        if (pref.getBoolean("is_login", false)) {
            val user = CommonUtils.getUser(context)!!
            if (landingActivity.deepLinkApp != null) {
                landingActivity.shareDetail(location, user, landingActivity.deepLinkApp!!)
            } else {
                if (deepLink != null) {
                    landingActivity.shareDetail(location, user, deepLink)
                }
            }
        }
    }
}
