package com.briraria.sia.ui.map

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.permission.BluetoothWifiPermissionDialog
import com.briraria.sia.utils.CommonUtils
import io.reactivex.subjects.PublishSubject
import java.util.Locale

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View, OnMapReadyCallback,
    MapboxMap.OnMapClickListener, View.OnClickListener, TextToSpeech.OnInitListener, Jarvis.RoutingProvider,
    MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate, ShowGate {
    private var iaLatLng: LatLng? = null
    private var destinationLatLng: LatLng? = null

    private var mapBottomSheet: ViewPagerBottomSheetBehavior<LinearLayout>? = null

    private var isGyroMsgVisible = false

    private var isTranslate = false

    private var isStartNavigation = false

    private var mapboxMap: MapboxMap? = null

    private lateinit var poiDetailRouting: PoiDetail

    private val flightSearchPublishSubject: PublishSubject<String> = PublishSubject.create()

    private var bluetoothWifiPermissionDialog: BluetoothWifiPermissionDialog? = null

    lateinit var pref: SharedPreferences

    private fun calculateEta(poiDetail: PoiDetail) {
        // With no position fix yet, nothing is shown or updated.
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

                val isArabic = LocaleManager.getLanguage(context) == "ar"

                // Arabic falls back to the English name when no Arabic one exists; a missing
                // English name throws and lands in the catch below.
                requireView().findViewById<TextView>(R.id.txtDestination).text = if (isArabic) {
                    if (poiDetail.poiMultilingual?.ar?.name != null) {
                        poiDetail.poiMultilingual?.ar?.name!!
                    } else {
                        poiDetail.poiMultilingual?.en?.name!!
                    }
                } else {
                    poiDetail.poiMultilingual?.en?.name!!
                }

                destinationLatLng = LatLng(poiDetail.lat!!.toDouble(), poiDetail.lng!!.toDouble())

                val distance = CommonUtils.getDistanceFromLatLonInMeters(
                    iaLatLng!!.latitude,
                    iaLatLng!!.longitude, poiDetail.lat!!.toDouble(), poiDetail.lng!!.toDouble()
                )
                // Time assumes a walking pace of 60 metres per minute, so 300 m gives 5 mins and
                // 45 m gives 0.75, shown as 45 seconds.
                var time = (distance / 60.0)
                var meterStrFormat = " meter"
                var minStrFormat = " mins"
                // Plural is decided on the unrounded value, so 0.6 m reads "1 meter".
                if (distance > 1) {
                    meterStrFormat = " meters"
                }
                if (time < 1) {
                    minStrFormat = " seconds"
                    time *= 60
                }
                // Locale.US keeps the digits ASCII in Arabic too; "%.0f" rounds, so 1.4 m shows "1
                // meter" and 1.6 m shows "2 meters".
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
                // Views changed before a failure keep their new state, so the ETA panel can be
                // visible with stale text.
                e.printStackTrace()
            }
        }
    }

    private fun updateTurnByTurn(turn: String) {
        try {
            // Turn hints apply only while the stop-navigation controls are on screen.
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

                // The turn arrow shows for 1.5 seconds, then reverts to the straight arrow.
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

                // Instructions mentioning "location", in any case, stay on screen; others revert
                // to "Walk straight" after 1 second.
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

    private fun updateEta() {
        // Precondition: both positions must be set, since these non-null assertions sit outside
        // the try; calculateEta sets destinationLatLng.
        val distance = CommonUtils.getDistanceFromLatLonInMeters(
            iaLatLng!!.latitude,
            iaLatLng!!.longitude, destinationLatLng!!.latitude, destinationLatLng!!.longitude
        )
        var time = (distance / 60.0)
        try {
            val meterStrFormat: String
            // Within 2 metres counts as arrival: navigation stops, the arrival text shows, and the
            // ETA panel hides 3 seconds later.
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

    fun searchText(query: String) {
        // Subscribers get only queries pushed after they subscribe; earlier ones are not replayed.
        flightSearchPublishSubject.onNext(query)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // check whether gyroscope and accelerometer sensors are available
            val hasGyro =
                activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
            val hasAccelometre =
                activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)

            // Must be set before the geofence and map_animate reads below.
            pref = PreferenceHelper.defaultPrefs(context)

            val isGeoServiceEnabled = PreferenceHelper[pref, "geo fence", false]

            // The sensor message shows at most once per fragment instance.
            if (!isGyroMsgVisible) {
                // Warns when geofencing is on without a gyroscope, or when there is no
                // accelerometer at all.
                if ((isGeoServiceEnabled!! && !hasGyro!!) || !hasAccelometre!!) {
                    val notificationMsg = getString(R.string.sensor_msg)
                    showNotificationMessage(notificationMsg)
                    isGyroMsgVisible = true
                }
            }

            // Once a dialog has been created, the reference is kept, so it is not offered again by
            // this fragment.
            if (isGeoServiceEnabled!! && bluetoothWifiPermissionDialog == null) {
                val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val mWiFiManager =
                    activity?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (!mBluetoothAdapter.isEnabled || !mWiFiManager.isWifiEnabled) {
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
                // The flag is stored in preferences, so this fly-in runs once per install, and
                // only after the map is ready; if the map is still null, the flag stays unset and
                // a later visit animates.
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

            // isTranslate mirrors whether navigation is starting or running; otherwise it is
            // cleared.
            if (requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isShown
                || isStartNavigation
            ) {
                isTranslate = true
            } else if (isTranslate) {
                isTranslate = false
            }

            mapBottomSheet?.let {
                removeArrrowAnimatoin()
            }
        }
    }
}
