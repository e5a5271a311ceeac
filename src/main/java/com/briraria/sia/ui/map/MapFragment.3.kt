package com.briraria.sia.ui.map

import android.animation.ValueAnimator
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.indooratlas.android.sdk.IALocationManager
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.SpacesItemDecoration
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.NavDetails
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>()
        , MapContractor.View
        , OnMapReadyCallback
        , MapboxMap.OnMapClickListener
        , View.OnClickListener, TextToSpeech.OnInitListener, Jarvis.RoutingProvider
        , MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate, ShowGate {

    var mapboxMap: MapboxMap? = null
    private var valueAnimator:ValueAnimator? = null
    private var isEmergency = false
    private var previousIndex = 0
    private val layerIds = ArrayList<String?>()
    private lateinit var mLocationManager: IALocationManager
    private var isStartNavigation = false
    lateinit var pref: SharedPreferences
    private var tts: TextToSpeech? = null
    private var mIsGeofence = false
    private var navDetailJson: JSONObject? = null
    private lateinit var landingActivity: LandingActivity

    var marker: Marker? = null

    private fun tutorial() {
        // to remove all listeners
        valueAnimator?.removeAllListeners()
        if (hasPermissions(PERMISSIONS)) {
            startScanning()
        } else {
            landingActivity.showLocationPermissionDialog()
        }
    }

    override fun currIndex(index: Int) {
        // Repeated reports of the same step index are ignored, so each instruction is spoken and
        // shown only once.
        if (previousIndex != index) {
            var collection: String? = ""
            if (navDetailJson != null) {
                try {
                    // Steps are keyed by their index as a string; the first array element holds
                    // the instruction text.
                    val data = navDetailJson!!.getJSONArray(index.toString())
                    if (data.length() >= 1) {
                        collection = data[0].toString()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            if (isStartNavigation) {
                // Speech only runs once navigation has started, and QUEUE_FLUSH cuts off any
                // instruction still being spoken.
                tts?.speak(collection, TextToSpeech.QUEUE_FLUSH, null, null)
            }
            previousIndex = index
            // The text starts as an empty string and is never null here; it stays empty when the
            // step is missing or unreadable, and then the turn-by-turn view is left as it is.
            if (collection!!.isNotEmpty())
                updateTurnByTurn(collection)
        }
    }

    override fun turnByTurnDetail(navDetails: JSONObject) {
        val navLierDetailList = arrayListOf<NavDetails>()
        navDetailJson = navDetails
        val keys = navDetails.keys()
        while(keys.hasNext()) {
            val key:String = keys.next()
            val value: JSONArray = navDetails.getJSONArray(key)
            // A one-element array gets an empty second line, a two-element array uses both, and
            // arrays with more elements are left out of the list.
            if (value.length() <= 1) {
                navLierDetailList.add(NavDetails(value[0].toString(), ""))
            } else if (value.length() <= 2) {
                navLierDetailList.add(NavDetails(value[0].toString(), value[1].toString()))
            }
        }
        // List order follows the iteration order of the JSON object's keys.
        requireView().findViewById<FrameLayout>(R.id.bottomSheetNavigation).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNavigation).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNavigation).addItemDecoration(SpacesItemDecoration(CommonUtils.pxFromDp(context, 50f).toInt()))
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNavigation).adapter = NavDetailAdapter(navLierDetailList)
    }

    override fun onTrackUser(jsonObj: JSONObject) {
        val source = ArrayList<Feature>()
        // Floor 0 is labelled ground floor, and any other floor number is labelled first floor.
        var levelId = "Ground floor"
        if (jsonObj.getInt("floor") != 0) {
            levelId = "1st floor"
        }
        // Only the first word of the name is shown.
        val userName = jsonObj.getString("name").split(" ")[0]
        val userId = jsonObj.getString("user_id")
            source.add(Feature.fromGeometry(Point.fromLngLat(jsonObj.getDouble("longitude"), jsonObj.getDouble("latitude"))).apply {
                addStringProperty("name", userName+ "\n"+levelId)
                addStringProperty("color", "peer")
                addStringProperty("image", ""+R.drawable.peer_dot)
            })

        mapboxMap?.let {
            // Map style changes are made on the UI thread, because this callback may arrive on
            // another thread.
            activity?.runOnUiThread {
                // Each peer has a layer whose id is the user id and a source whose id is that user
                // id with a prefix. When the layer exists, only its source is updated.
                val layer = mapboxMap?.style?.getLayer(userId)
                if (layer != null) {
                    layerIds.add(userId)
                    this.mPresenter.updatePeerLocLayer(mapboxMap!!, "source_peer_loc$userId", userId, source)
                } else {
                    // The image is registered under the drawable id as a string, the same key that
                    // the feature's image property uses.
                    mapboxMap?.style?.addImage(""+R.drawable.peer_dot, getMarkerIcon(R.drawable.peer_dot))
                    this.mPresenter.addPeerSymbolLayer(mapboxMap!!, "source_peer_loc$userId", userId, source)
                }
            }
        }
    }

    override fun stopTrack(status:Int) {
        if (!::pref.isInitialized) {
            pref = PreferenceHelper.defaultPrefs(context)
        }
        var deepLink = pref.getString("share_link_detail", null)
        // When no stored link exists, the activity's link is used.
        if (deepLink == null) {
            deepLink = landingActivity.deeepLinkApp
        }
        stopSharingLink()
        // Status 2 skips the stopSharing call on the activity, but the stored link is still
        // cleared.
        if (status != 2) {
            landingActivity.stopSharing(deepLink!!)
        }
        PreferenceHelper.set(pref, "share_link_detail", null)
    }

    fun isUserLogin(): Boolean {
        return pref.getBoolean("is_login", false)
    }

    override fun startShareAccept() {
        sharedLinkStart()
        requireView().findViewById<TextView>(R.id.shareText).text = getString(R.string.stop_sharing)
        requireView().findViewById<TextView>(R.id.shareText).setTextColor(Color.WHITE)
    }

    override fun checkGeoFence(isInGeofence: Boolean) {
        mIsGeofence = isInGeofence
        if (isInGeofence) {
            // A null marker means indoor tracking is off. Entering the geofence starts tracking
            // only then, so the receiver is not registered twice.
            if (marker == null) {
                LocalBroadcastManager.getInstance(context!!).registerReceiver(
                    mReceiver, IntentFilter("location-update"))
                reInitIA()
            }
        } else {
            // Tracking is torn down only while a marker exists.
            if (marker != null) {
                LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mReceiver)
                mLocationManager.removeLocationUpdates(getPendingIntent())
                setIaLocation(null)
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

    override fun navigateToGate(poiDetail: PoiDetail) {
        val position = CameraPosition.Builder()
            .target(LatLng(poiDetail.lat!!, poiDetail.lng!!))
            .zoom(20.0)
            .tilt(25.0)
            .build()
        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        // Level id "1" shows the first floor, and any other value shows the ground floor.
        if (poiDetail.levelid!! == "1") {
            showFirstFloor()
        } else {
            showGroundFloor()
        }
        stopNavigation()
        hideNavigationLayout()
    }
}
