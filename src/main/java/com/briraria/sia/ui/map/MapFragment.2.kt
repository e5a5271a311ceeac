package com.briraria.sia.ui.map

import android.Manifest
import android.animation.ValueAnimator
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.indooratlas.android.sdk.IALocation
import com.indooratlas.android.sdk.IALocationManager
import com.indooratlas.android.sdk.IAOrientationListener
import com.indooratlas.android.sdk.IARegion
import com.kontakt.sdk.android.ble.manager.ProximityManager
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.BeaconInfo
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.permission.BluetoothWifiPermissionDialog
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View, OnMapReadyCallback,
    MapboxMap.OnMapClickListener, View.OnClickListener, TextToSpeech.OnInitListener, Jarvis.RoutingProvider,
    MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate, ShowGate {
    private lateinit var mapView: MapView
    private var marker: Marker? = null
    private var shareMarkerIcon: Icon? = null
    private lateinit var iaMarker: Icon
    var mapboxMap: MapboxMap? = null
    private var optCurrent: PolylineOptions? = null
    var poiList = ArrayList<PoiDetail>()
    private var pagerAdapter: MapPagerAdapter? = null
    private var shareLocationBottomSheet: BottomSheetBehavior<ConstraintLayout>? = null
    private var bottomSheetBehaviorNavigation: BottomSheetBehavior<FrameLayout>? = null
    private var mapBottomSheet: ViewPagerBottomSheetBehavior<LinearLayout>? = null
    private lateinit var mLocationManager: IALocationManager
    var iaLocation: IALocation? = null
    var mIsGeofence: Boolean = false
    private var animator: ValueAnimator? = null
    lateinit var animatorRecenter: ValueAnimator
    private var valueAnimator: ValueAnimator? = null
    private var translateHeight: Float = 0.0f
    private var translateTopHeader: Float = 0.0f
    private var isTranslate: Boolean = false
    private var translateHeader: Boolean = false
    private var isAnimateCamera: Boolean = false
    lateinit var pref: SharedPreferences
    private var iaArrowMarker: Icon? = null
    private val flightSearchPublishSubject = PublishSubject.create<String>()
    private var level0Features: ArrayList<Feature> = ArrayList()
    private var level1Features: ArrayList<Feature> = ArrayList()
    private var hashMapBeaconInfo: HashMap<String, BeaconInfo> = HashMap()
    private var previousIndex: Int = -1
    /**
     * Formatted once when the fragment is constructed, so it does not change while the fragment
     * lives.
     */
    private val todaysDate = SimpleDateFormat.getDateInstance().format(Date())
    private val layerIds: ArrayList<String> = ArrayList()
    private var destinationLatLng: LatLng? = null
    private lateinit var smartNavigator: Jarvis
    private var tts: TextToSpeech? = null
    var dist: Double = 0.0
    private var mPresenter = MapPresenter()
    private lateinit var poiDetailRouting: PoiDetail
    private var isStartNavigation = false
    private var navDetailJson: JSONObject? = null
    private var valueAnimWidth: ValueAnimator? = null
    private var isReroute: Boolean = false
    private var bluetoothWifiPermissionDialog: BluetoothWifiPermissionDialog? = null
    private var iaLatLng: LatLng? = null
    private var valueAnim: ValueAnimator? = null
    private var landingActivity: LandingActivity? = null
    private var isEmergency: Boolean = false
    private var proximityManager: ProximityManager? = null
    private var isGyroMsgVisible: Boolean = false
    private var arrowValueAnimator: ValueAnimator? = null

    /**
     * Tracks the current venue and floor plan from region events.
     */
    private val mRegionListener = object : IARegion.Listener {
        var mCurrentFloorPlan: IARegion? = null
        var mCurrentVenue: IARegion? = null

        override fun onEnterRegion(region: IARegion) {
            // Only the first region entered seeds the location manager. onExitRegion never clears
            // mCurrentVenue, so later entries just replace it and this runs once per listener
            // instance.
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

    /**
     * mapView is assigned in onCreateView, which runs before onStart.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        tts = TextToSpeech(context, this)
        pref = PreferenceHelper.defaultPrefs(context)
        getMPresenter().setMaxVolume()
        mapView = view.findViewById(R.id.mapView)
        // MapView must receive onCreate before getMapAsync and the other lifecycle calls.
        mapView.onCreate(savedInstanceState)
        // landingActivity stays null when the fragment is hosted by any other activity.
        if (context is LandingActivity) {
            landingActivity = context as LandingActivity
        }
        mLocationManager = IALocationManager.create(context)
        // Only intents carrying a "location" extra are acted on by mReceiver.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(mReceiver, IntentFilter("location-update"))
        mapView.getMapAsync(this)
        getMPresenter().loadBeaconFile(context, "beacons_sarjah.json")
        iaMarker = IconFactory.getInstance(context).fromResource(R.drawable.ia_dot)
        shareMarkerIcon = IconFactory.getInstance(context).fromResource(R.drawable.ia_arrow_dot)
        iaArrowMarker = IconFactory.getInstance(context).fromResource(R.drawable.ia_arrow_dot)
        getMPresenter().loadPoi(((activity?.application as SharjahApp).token()))
        // This throws if SharjahApp.jarvis is still null when the view is created.
        smartNavigator = SharjahApp.jarvis!!
        smartNavigator.initSmartRouter(context, "sharjah_routes.json", this)
        proximityManager = ProximityManagerFactory.create(context)
        proximityManager?.setIBeaconListener(createIBeaconListener())
        return view
    }

    fun enableWifi(
        wifiManager: WifiManager,
        bluetoothAdapter: BluetoothAdapter,
        status: Int = 0
    ) {
        // A status of 1 switches the radios on. Any other value, including the default 0, only
        // shows the banner.
        if (status == 1) {
            wifiManager.isWifiEnabled = true
            // Without BLUETOOTH_CONNECT, only Wi-Fi is switched on and Bluetooth is left as it is.
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            bluetoothAdapter.enable()
        } else {
            showNotificationMessage("Please turn on <b>Bluetooth</b> and <b>Wifi</b> for improved indoor positioning")
        }
    }

    // Shows a banner message and hides it again after a few seconds
    private fun showNotificationMessage(message: String) {
        changeStatusBarColor(R.color.statusBarNotification)
        view!!.findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.txtMsg).text =
            HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        view!!.findViewById<TextView>(R.id.txtMsg).setTextColor(Color.WHITE)
        view!!.findViewById<ImageView>(R.id.imgMsg).setImageResource(R.drawable.ic_info_2)
        view!!.findViewById<ImageView>(R.id.imgMsg).imageTintList = ColorStateList.valueOf(Color.WHITE)
        view!!.findViewById<LinearLayout>(R.id.layoutNotification)
            .setBackgroundColor(ContextCompat.getColor(context, R.color.statusBoarding))
        // The banner is hidden 4000 ms later. An IllegalStateException from that step is printed,
        // not rethrown.
        view!!.findViewById<LinearLayout>(R.id.layoutNotification).postDelayed({
            try {
                changeStatusBarColor(R.color.colorStatusBar)
                view!!.findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.GONE
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }, 4000L)
    }

    override fun onReRoute() {
        // The flag is cleared before rerouting, so repeated callbacks do nothing until isReroute
        // is set again. QUEUE_FLUSH drops any speech still queued.
        if (isReroute) {
            isReroute = false
            if (isStartNavigation) {
                smartNavigation(poiDetailRouting)
                tts?.speak("Rerouting", TextToSpeech.QUEUE_FLUSH, null, null)
            }
        }
    }

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.hasExtra("location")) {
                // This throws if the "location" extra is present but null.
                val location = intent.getParcelableExtra<IALocation>("location")!!
                iaLocation = location
                iaLatLng = LatLng(location.latitude, location.longitude)
                // Distance in meters from this fix to a fixed point, kept in dist.
                dist = iaLatLng!!.distanceTo(LatLng(25.321679, 55.520778))
                updateTrackDetail(location)
                dist
                val features: ArrayList<Feature> = ArrayList()
                val feature =
                    Feature.fromGeometry(Point.fromLngLat(location.longitude, location.latitude) as Geometry)
                // Caps the drawn accuracy radius at 30. An accuracy of 45 gives a radius of 30,
                // and 12.5 stays 12.5.
                if (location.accuracy >= 30) {
                    feature.addNumberProperty("accuracy-radius", 30)
                } else {
                    feature.addNumberProperty("accuracy-radius", location.accuracy)
                }
                feature.addStringProperty("image", "2131231192")
                feature.addNumberProperty("accuracy-color", Color.parseColor("#FFFFFFFF"))
                features.add(feature)
                // The marker is created on the first fix and moved after that. If mapboxMap is
                // still null, the marker stays null and creation is tried again on the next fix.
                if (marker == null) {
                    val markerViewOptions = MarkerOptions()
                        .position(iaLatLng).icon(iaMarker)
                    marker = mapboxMap?.addMarker(markerViewOptions)
                } else {
                    marker?.setPosition(iaLatLng)
                }

                // In emergency mode, route to the nearest exit on the current floor
                if (isEmergency && poiList.isNotEmpty()) {
                    // Exits are matched on the English name only, ignoring case, so "Emergency
                    // Exit" and "EXIT GATE" both count.
                    val emExits = poiList.filter { poiDetail ->
                        poiDetail.poiMultilingual?.en?.name?.lowercase(Locale.ROOT) == "emergency exit" || poiDetail.poiMultilingual?.en?.name?.lowercase(
                            Locale.ROOT
                        ) == "exit gate"
                    }
                    if (emExits.isNotEmpty()) {
                        // This is a sentinel larger than any expected distance. Because the test
                        // below uses <=, a later exit at an equal distance replaces an earlier
                        // one.
                        var distance = 999999.0
                        emExits.forEach { poiDetail ->
                            if (poiDetail.levelid == location.floorLevel.toString()) {
                                iaLatLng?.let {
                                    val path = it.distanceTo(LatLng(poiDetail.lat!!, poiDetail.lng!!))
                                    if (path <= distance) {
                                        distance = path
                                        this@MapFragment.poiDetailRouting = poiDetail
                                    }
                                }
                            }
                        }
                        // The distance stays at the sentinel when no exit is on the current floor.
                        // Then poiDetailRouting is left unchanged, isEmergency stays true, and the
                        // search runs again on the next fix.
                        if (distance < 999999) {
                            preview(this@MapFragment.poiDetailRouting)
                            startNavigation()
                            // Emergency mode is cleared only after a route has started, so the
                            // exit search starts navigation once per emergency.
                            isEmergency = false
                        }
                    }
                }

                // ETA is refreshed only once a destination has been set.
                if (destinationLatLng != null) {
                    updateEta()
                }
                // The navigator gets every fix, after any emergency routing above has started.
                smartNavigator.onLocationUpdate(iaLatLng, location.floorLevel)
            }
        }
    }
}
