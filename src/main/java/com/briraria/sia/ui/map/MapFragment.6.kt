package com.briraria.sia.ui.map

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.User
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import com.ogaclejapan.smarttablayout.SmartTabLayout

/**
 * Map screen. It owns the navigation flags, the indoor position marker and the search and share
 * controls, and most methods look views up through requireView(), so they throw
 * IllegalStateException once the view is gone.
 */
class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View, OnMapReadyCallback, MapboxMap.OnMapClickListener,
    View.OnClickListener, TextToSpeech.OnInitListener, Jarvis.RoutingProvider,
    MapboxMap.OnCameraMoveStartedListener, IAOrientationListener, PeerLocationUpdate, ShowGate {

    private lateinit var mapBottomSheet: ViewPagerBottomSheetBehavior<LinearLayout>

    var valueAnim: ValueAnimator? = null
    var valueAnimWidth: ValueAnimator? = null
    private var isStartNavigation = false
    private var isAnimateCamera = false
    private var dist = 0.0

    var mapboxMap: MapboxMap? = null
    private var marker: Marker? = null
    private var iaLatLng: LatLng? = null
    private lateinit var iaMarker: Icon
    private lateinit var iaArrowMarker: Icon

    private lateinit var landingActivity: LandingActivity

    private fun createLink(urlParam: String, user: User) {
        // The listener is bound to the activity, and activity!! throws if the fragment is detached
        // when this is called.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(landingActivity.createDynamicLink(urlParam))
            .buildShortDynamicLink()
            .addOnCompleteListener(activity!!) { task ->
                if (task.isSuccessful) {
                    // Short link created
                    val shortLink = task.result?.shortLink
                    // Both values are saved before the share sheet is set up. If the result
                    // carries no short link, the stored text is "null".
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

    /**
     * Only acts while the share spinner is actually on screen. isShown also needs every ancestor
     * visible. Otherwise the message is dropped.
     */
    override fun showMessage(message: String) {
        if (requireView().findViewById<ProgressBar>(R.id.progressBarShare).isShown) {
            requireView().findViewById<ProgressBar>(R.id.progressBarShare).isVisible = false
            requireView().findViewById<ImageView>(R.id.imgShare).isVisible = true
            requireView().findViewById<TextView>(R.id.shareText).isVisible = true
        }
    }

    private fun animateCamera(bearing: Double = 0.0) {
        // Does nothing until both the map and an indoor position exist. The default bearing of 0
        // points the map north-up.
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

    private fun stopNavigation() {
        // Any view step that throws stops the rest of this block, so the flags and marker may stay
        // in navigation mode.
        try {
            requireView().findViewById<LinearLayout>(R.id.stopNavigationLayout).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).isVisible = true
            requireView().findViewById<FrameLayout>(R.id.bottomSheetNavigation).isVisible = false
            requireView().findViewById<ConstraintLayout>(R.id.layoutEta).isVisible = false
            requireView().findViewById<ConstraintLayout>(R.id.llBottom).isVisible = true

            // Undoes the drawerOpen(1f) made by startNavigation.
            landingActivity.drawerOpen(0f)
            removePolyLine()
            marker?.let {
                it.icon = iaMarker
                mapboxMap?.updateMarker(it)
            }
            // Clearing these flags stops the camera from following and lets animateReverse bring
            // back the bottom controls.
            isAnimateCamera = false
            isStartNavigation = false
            translateRecenterLayout(0)
            changeStatusBarColor(R.color.colorStatusBar)
        } catch (e: IllegalStateException) {
            // avoid crash
            e.printStackTrace()
        }
    }

    private fun showNotification(msg: String, img: Int) {
        // Every call posts its own hide 2000 ms later. The catch covers a fragment that has lost
        // its view by then.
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

    private fun removePolyLine() {
        // Must run only after the map is set. A null mapboxMap throws here.
        mapboxMap?.polylines!!.forEach {
            mapboxMap?.removePolyline(it)
        }
    }

    private fun startNavigation() {

        requireView().findViewById<LinearLayout>(R.id.stopNavigationLayout).isVisible = true
        requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isVisible = false
        marker?.let {
            // The arrow icon is used only when dist is under 1200. Otherwise the marker keeps its
            // current icon but is still refreshed.
            if (dist < 1200) {
                it.icon = iaArrowMarker
            }
            mapboxMap?.updateMarker(it)
        }
        isAnimateCamera = true
        isStartNavigation = true
        landingActivity.drawerOpen(1f)
    }

    /**
     * Weight 1 always applies. Weight 0 applies only while the field is empty. For example,
     * searchWeight(0f) with "a" typed leaves the layout unchanged.
     */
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

    private fun animate() {
        // Starts from the measured size rather than a fixed one, so a second call mid-animation
        // continues from where the layout is. Target is 136 x 112 dp, reached in 150 ms, with
        // width and height animated in parallel.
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

    private fun animateReverse() {
        requireView().findViewById<ConstraintLayout>(R.id.recenterLayout).isVisible = true
        // The bottom controls come back only when the start-navigation panel is not shown and no
        // navigation is running.
        if (!requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).isShown && !isStartNavigation) {
            requireView().findViewById<ConstraintLayout>(R.id.llBottom).isVisible = true
            requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).isVisible = true
        }
        requireView().findViewById<TextView>(R.id.initialText).alpha = 1f
        // Alpha 0 hides the floor list but keeps it in the layout.
        requireView().findViewById<LinearLayout>(R.id.floorContainer).alpha = 0f
        // Collapses the floor layout to a 56 x 56 dp square, the same way animate expands it.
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

    private fun searchInputListener() {
        requireView().findViewById<EditText>(R.id.etSearchMap).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // Whitespace-only text counts as empty here, but untrimmed text is what gets
                // searched. An empty search is rerun only when poiList has entries, which resets
                // the results.
                if (text.toString().trim().isNotEmpty()) {
                    searchText(text.toString())
                } else if (poiList.isNotEmpty()) {
                    searchText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // This checks raw emptiness, not trimmed text. Spaces alone therefore expand the
                // sheet and show the "result for" label.
                val stringSize = text.isNotEmpty()
                if (stringSize) {
                    // compoundDrawableTintList needs API 23. On older devices the icon tint never
                    // changes.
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
                    // The weight is set only when the first character arrives, not on every
                    // keystroke. Text pasted several characters at once skips this step.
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
                    // The field is empty here, so weight 0 always applies.
                    searchWeight(0f)
                }

            }
        })
    }
}
