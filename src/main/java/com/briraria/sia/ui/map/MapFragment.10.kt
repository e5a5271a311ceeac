package com.briraria.sia.ui.map

import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Build
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomPagetTabStrip

class MapFragment() : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View, OnMapReadyCallback, MapboxMap.OnMapClickListener, View.OnClickListener, TextToSpeech.OnInitListener, Jarvis.RoutingProvider, MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate, ShowGate {

    private lateinit var mPresenter: MapPresenter
    private var mapboxMap: MapboxMap? = null
    private var isAnimateCamera: Boolean = false
    private lateinit var landingActivity: LandingActivity
    private lateinit var level0Features: ArrayList<Feature>
    private lateinit var poiList: ArrayList<PoiDetail>
    private lateinit var shareLocationBottomSheet: BottomSheetBehavior<ConstraintLayout>
    private var translateHeader: Boolean = false
    private var translateTopHeader: Float = 0f
    private lateinit var animator: ValueAnimator


    private var valueAnim: ValueAnimator? = null


    override fun onMapReady(mapboxMap: MapboxMap) {
        this@MapFragment.mapboxMap = mapboxMap

        // The preference defaults to false, so the camera jumps to the fixed start position at
        // zoom 11 without animation unless "map_animate" is set to true.
        if (!getPref().getBoolean("map_animate", false)) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(25.317491, 55.3705154), 11.00))
        }

        addImagesToMap()
        // 48dp in pixels, e.g. 144px at density 3.0; this is both the header's travel distance and
        // the mobility layout's resting offset.
        translateTopHeader = CommonUtils.pxFromDp(requireContext(), 48f)
        requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).translationY = translateTopHeader
        mapboxMap.addOnMapClickListener(this)
        mapboxMap.addOnCameraMoveStartedListener(this)
        mapboxMap.setStyle(getString(R.string.mapbox_style_sharjah_first_floor))
        // Sources and layers need a loaded style, so the floor-0 symbol layer is added in the load
        // callback, and only when level0Features is non-empty.
        mapboxMap.setStyle(getString(R.string.mapbox_style_sharjah)) {
            if (level0Features.isNotEmpty()) {
                mPresenter.addSymbolLayer(mapboxMap, "source_floor_0", "layer_floor_0", level0Features)
            }
        }
    }

    override fun onCameraMoveStarted(reason: Int) {
        // Only user gestures reset camera following and show the recenter button; camera moves
        // made by the app are ignored.
        if (reason == REASON_API_GESTURE) {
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
                // shareLocationBottomSheet is lateinit, so a pan before it is assigned would
                // throw; the catch keeps that gesture from crashing.
                try {
                    shareLocationBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                } catch (e: UninitializedPropertyAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onMapClick(point: LatLng): Boolean {
        // The header toggles only when neither navigation layout is visible.
        if (!requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isShown &&
            !requireView().findViewById<LinearLayout>(R.id.stopNavigationLayout).isShown) {
            headerHide()
        }
        val screenPoint: PointF? = mapboxMap?.projection?.toScreenLocation(point)
        val features: MutableList<Feature>? =
            mapboxMap?.queryRenderedFeatures(
                screenPoint!!
            )

        // For each rendered feature, the first PoiDetail whose id is a property key opens a
        // dialog; break exits only the inner loop.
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

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).shrink()
        if (requireView().findViewById<ExtendedFloatingActionButton>(R.id.extFabMobility).text ==
            getString(R.string.stop_mobility)) {
            requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).visibility = View.VISIBLE
        }

        // A non-null valueAnim means the expand animation has run, so a map tap plays it back.
        if (valueAnim != null) animateReverse()
        // Returning true consumes the click, so later map click listeners do not receive it.
        return true
    }

    // Toggles the pager tab header between hidden and shown
    private fun headerHide() {
        // This starts false, so the hide branch runs first and assigns animator before the else
        // branch calls reverse.
        if (!translateHeader) {
            // Moves the mobility layout up into the space the hidden header leaves; the else
            // branch restores the 48dp offset.
            requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).translationY = 0f
            animator =
                mPresenter.animate(landingActivity.findViewById<CustomPagetTabStrip>(R.id.pagerTab), -translateTopHeader.toInt())
            translateHeader = true
        } else {
            animator.reverse()
            requireView().findViewById<LinearLayout>(R.id.limitedMobilityLayout).translationY = translateTopHeader
            translateHeader = false
        }
    }

    private fun translateRecenterLayout(translateHeight: Int) {
        animatorRecenter = mPresenter.animate(requireView().findViewById<ConstraintLayout>(R.id.recenterLayout), translateHeight)
        mPresenter.animate(requireView().findViewById<FrameLayout>(R.id.floorLayout), translateHeight)
    }

    private fun hasPermissions(permissions: Array<String>): Boolean {
        // Below API 23 permissions are granted at install, so the loop is skipped; an empty array
        // also yields true.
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


    private fun getFragments(): MutableList<Fragment> {
        val fList = mutableListOf<Fragment>()
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        fList.add(PoiFragment())
        return fList
    }

    override fun getMPresenter(): MapPresenter {
        return mPresenter
    }

    override fun setMPresenter(mPresenter: MapPresenter) {
        this.mPresenter = mPresenter
    }

}
