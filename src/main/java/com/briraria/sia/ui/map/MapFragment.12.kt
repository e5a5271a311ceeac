package com.briraria.sia.ui.map

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.indooratlas.android.sdk.IALocation
import com.indooratlas.android.sdk.IALocationManager
import com.indooratlas.android.sdk.IALocationRequest
import com.indooratlas.android.sdk.IAOrientationListener
import com.indooratlas.android.sdk.IAOrientationRequest
import com.indooratlas.android.sdk.IARegion
import com.kontakt.sdk.android.ble.manager.ProximityManager
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.services.LocationService
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import java.util.Locale

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View,
    OnMapReadyCallback, MapboxMap.OnMapClickListener, View.OnClickListener,
    TextToSpeech.OnInitListener, Jarvis.RoutingProvider, MapboxMap.OnCameraMoveStartedListener,
    IAOrientationListener, PeerLocationUpdate, ShowGate {

    private lateinit var smartNavigator: Jarvis
    private lateinit var mapView: MapView
    private lateinit var landingActivity: LandingActivity
    private var mapboxMap: MapboxMap? = null
    private lateinit var mLocationManager: IALocationManager
    private var isAnimateCamera: Boolean = false
    private var isStartNavigation: Boolean = false
    private var proximityManager: ProximityManager? = null
    private var tts: TextToSpeech? = null
    private lateinit var mRegionListener: IARegion.Listener
    private var iaLatLng: LatLng? = null

    var marker: Marker? = null

    private var level0Features: ArrayList<Feature>? = null
    private var level1Features: ArrayList<Feature>? = null

    /**
     * iconName must be a bitmap resource, because BitmapFactory.decodeResource returns null for
     * resources it cannot decode.
     */
    private fun getMarkerIcon(iconName: Int): Bitmap {
        return BitmapFactory.decodeResource(this.resources, iconName)
    }

    private lateinit var mReceiver: BroadcastReceiver

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // The stored preference decides speech on every resume, so a change made on another screen
        // takes effect here.
        if (getPref().getBoolean("is_speaking", false)) {
            startSpeak()
        } else {
            stopSpeak()
        }
        // The first resume creates the manager. Later resumes re-register the location,
        // orientation and region listeners that onPause or onDestroyView dropped.
        if (this::mLocationManager.isInitialized) {
            mLocationManager.requestLocationUpdates(
                IALocationRequest.create(),
                getPendingIntent()
            )
            // Orientation callbacks are throttled by the two sensitivities, 5.0 each.
            mLocationManager.registerOrientationListener(IAOrientationRequest(5.0, 5.0), this)
            mLocationManager.registerRegionListener(mRegionListener)
        } else {
            reInitIA()
        }
    }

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
        mPresenter.setMaxVolume()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver)
        mLocationManager.removeLocationUpdates(getPendingIntent())
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onDestroy() {
        // The field is nulled after disconnect so a later pass skips the disconnect.
        if (proximityManager != null) {
            proximityManager!!.disconnect()
            proximityManager = null
        }
        smartNavigator.invalidateSmartRouter()
        // stop() halts any utterance in progress before shutdown() releases the engine.
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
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


    override fun onInit(status: Int) {
        // The language is set only on success. On failure the engine is left unchanged.
        if (status == TextToSpeech.SUCCESS) {
            tts?.language = Locale.US
        }
    }

    private fun getPendingIntent(): PendingIntent {
        // On M and above FLAG_IMMUTABLE is added. The request code 0 and the same Intent resolve
        // to one matching PendingIntent each time, so the one built in onPause matches the one
        // registered in onResume and removeLocationUpdates can cancel it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getService(
                context,
                0,
                Intent(activity, LocationService::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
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

    /**
     * The camera follows the user only while both flags are set and a fix exists. iaLatLng is
     * copied first so the null check and the target use the same value.
     */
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
            R.id.recenter -> {
                animate()
                // Recentering hides the overlays and bottom panels and fades the floor picker back
                // in.
                requireView().findViewById<TextView>(R.id.initialText).alpha = 0f
                requireView().findViewById<LinearLayout>(R.id.floorContainer).alpha = 1f
                requireView().findViewById<ConstraintLayout>(R.id.recenterLayout).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.llBottom).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).visibility = View.GONE
            }
            R.id.extFabMobility -> {
                // When the button is collapsed, a tap only expands it and hides the mobility
                // layout. When it is extended, the current label decides which route file to load
                // before the button shrinks again.
                if (requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).isExtended) {
                    // The button text doubles as the mode flag. "Stop" means limited-mobility
                    // routing is active, so a tap switches back to the standard routes.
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
            R.id.gf -> {
                requireView().findViewById<TextView>(R.id.initialText)
                    .text = getString(R.string.gf)
                animateReverse()
                // setStyle replaces the whole style, dropping its images and layers, so the icons
                // and this floor's symbol layer are re-added in the style-loaded callback. The
                // callback runs only if mapboxMap was non-null when setStyle was called.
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
            R.id.firstF -> {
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

    /**
     * Image IDs are the resource id written as a decimal string, for example 2131230850 becomes
     * "2131230850". The icon names used by the symbol layers must use the same form.
     */
    private fun addImagesToMap() {
        val iconsBitmap = HashMap<String, Bitmap>()
        mPresenter.poiImageMap().forEach {
            iconsBitmap[it.toString()] = getMarkerIcon(it)
        }
        mapboxMap?.style?.addImages(iconsBitmap)
    }

    /**
     * Sharing happens only for a logged-in user. A deep link held by the activity takes priority
     * over the stored "share_link_detail". If neither exists, nothing is shared.
     */
    private fun updateTrackDetail(mIALocation: IALocation?) {
        val deepLink = getPref().getString("share_link_detail", null)
        if (getPref().getBoolean("is_login", false)) {
            // While "is_login" is true a stored user is required here.
            val user = CommonUtils.getUser(context)!!
            if (landingActivity.getDeeepLinkApp() != null) {
                landingActivity.shareDetail(mIALocation, user, landingActivity.getDeeepLinkApp()!!)
            } else {
                if (deepLink != null) {
                    landingActivity.shareDetail(mIALocation, user, deepLink)
                }
            }
        }
    }
}
