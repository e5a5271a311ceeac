package com.briraria.sia.ui.map

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.indooratlas.android.sdk.IALocation
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.ShareLink
import com.briraria.sia.model.User
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.profile.SignUpDialog
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomViewPager
import kotlin.jvm.internal.Ref

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View,
    OnMapReadyCallback, MapboxMap.OnMapClickListener, View.OnClickListener,
    TextToSpeech.OnInitListener, Jarvis.RoutingProvider,
    MapboxMap.OnCameraMoveStartedListener,
    PeerLocationUpdate,
    IAOrientationListener,
    ShowGate {

    private var isAnimateCamera: Boolean = false
    private var dist: Double = 0.0
    private var isStartNavigation: Boolean = false

    private lateinit var landingActivity: LandingActivity
    private var translateHeight = 0f
    private var mapboxMap: MapboxMap? = null
    private lateinit var shareLocationBottomSheet: BottomSheetBehavior<ConstraintLayout>
    private var iaLocation: IALocation? = null
    private var iaLatLng: LatLng? = null
    private lateinit var mapBottomSheet: ViewPagerBottomSheetBehavior<LinearLayout>

    private var arrowValueAnimator: ValueAnimator? = null
    private val layerIds: ArrayList<String> = ArrayList()

    private inline fun onViewCreatedLambda10(fragment: MapFragment, view: View) {
        if (fragment.mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            fragment.mapBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            fragment.landingActivity!!.findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(2)
        }
    }

    private inline fun onViewCreatedLambda11(view: View, isGolobal: Ref.BooleanRef, fragment: MapFragment) {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        val screenHeight = view.rootView.height

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - (r.bottom - r.top)
        // keypadHeight is the root height minus the visible frame height. For example, with a 2000
        // px root and a visible frame from 0 to 1200, it is 800, which is over 400, so the
        // keyboard counts as open. Without a keyboard, the gap is only system bars and stays under
        // the threshold.
        if (keypadHeight > 400) {
            //keyboard is open
            if (isGolobal.element) {
                isGolobal.element = false
                //check bottomsheet exapnd or not
                if (fragment.mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    fragment.searchWeight(1f)
                } else {
                    // With the sheet collapsed, the map controls are hidden and llBottom is
                    // shifted by translateHeight so the search bar sits above the keyboard.
                    fragment.searchWeight(1f)
                    fragment.requireView().findViewById<Group>(R.id.bottomMapGroup).visibility =
                        View.GONE
                    fragment.requireView().findViewById<Group>(R.id.filterGroup).visibility =
                        View.GONE
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY =
                        fragment.translateHeight
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llBottom).setBackgroundResource(
                        R.drawable.bg_search_with_keyboard
                    )
                    fragment.landingActivity.drawerOpen(1f)
                }
            }
        } else {
            isGolobal.element = true
            //check map is showing or not
            if (!fragment.requireView().findViewById<Group>(R.id.bottomMapGroup).isShown) {
                fragment.searchWeight(0f)
                fragment.requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY =
                    0f
                // The drawer is only released when no navigation is shown or running, so closing
                // the keyboard does not unlock it mid-route.
                if (!fragment.requireView().findViewById<View>(R.id.startNavigationLayout).isShown && !fragment.isStartNavigation) {
                    fragment.landingActivity.drawerOpen(0f)
                }
                fragment.requireView().findViewById<ConstraintLayout>(R.id.llBottom).setBackgroundResource(
                    R.drawable.filter_bg_round_shap
                )
                fragment.requireView().findViewById<Group>(R.id.bottomMapGroup).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<Group>(R.id.filterGroup).visibility =
                    View.VISIBLE
            } else {
                // The map is still visible here, so only the expanded-sheet case needs its search
                // weight and background restored.
                if (fragment.mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    fragment.searchWeight(0f)
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llBottom)
                        .setBackgroundResource(R.drawable.filter_bg_round_shap)
                    fragment.landingActivity.drawerOpen(1f)
                }
            }
        }
    }

    private inline fun onViewCreatedLambda12(fragment: MapFragment, view: View) {
        fragment.hideNavigationLayout()
    }

    private inline fun onViewCreatedLambda13(fragment: MapFragment, view: View) {
        fragment.startNavigation()
    }

    private inline fun onViewCreatedLambda14(fragment: MapFragment, view: View) {
        fragment.stopSpeak()
    }

    private inline fun onViewCreatedLambda15(fragment: MapFragment, view: View) {
        fragment.startSpeak()
    }

    private inline fun onViewCreatedLambda16(fragment: MapFragment, view: View) {
        fragment.stopNavigation()
    }

    private inline fun onViewCreatedLambda17(fragment: MapFragment, view: View) {
        // Above 1200, the camera goes to a fixed position instead of following the user's
        // location.
        if (fragment.dist > 1200) {
            fragment.navigateToMap()
        } else {
            fragment.animateCamera()
        }
        // This marks the camera as following again, so the recenter button is hidden until the
        // user moves the map.
        fragment.isAnimateCamera = true
        fragment.requireView().findViewById<FloatingActionButton>(R.id.fabRecenter).visibility =
            View.GONE
    }

    private inline fun onViewCreatedLambda18(fragment: MapFragment, view: View) {
        // The progress bar is visible while a share link request is in flight, so further taps are
        // ignored to avoid duplicate requests.
        if (fragment.requireView().findViewById<ProgressBar>(R.id.progressBarShare).isShown) return
        //check is login
        val user: User
        if (PreferenceHelper.get<Boolean>(
                fragment.getPref(),
                "is_login",
                false
            )!!
        ) {
            user = CommonUtils.getUser(fragment.context)!!
            val shareDetailJson: String? =
                PreferenceHelper.get<String>(fragment.getPref(), "share_link_detail", null)
            // A pending deep link or a stored share detail means sharing is already active. The
            // button switches to its stop state and the share sheet is set up instead of starting
            // a new share.
            if ((fragment.landingActivity!!.deeepLinkApp != null || shareDetailJson != null) && !fragment.requireView().findViewById<TextView>(R.id.shareText).isShown) {
                //stop share btn
                fragment.requireView().findViewById<ImageView>(R.id.imgShare)
                    .setImageResource(
                        R.drawable.ic_stop_location_share
                    )
                fragment.requireView().findViewById<ImageView>(R.id.imgShare).setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_ATOP
                )
                fragment.requireView().findViewById<LinearLayout>(R.id.shareLayout).backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            fragment.activity!!,
                            R.color.colorCancelRed
                        )
                    )
                fragment.requireView().findViewById<TextView>(R.id.shareText).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.shareText).text =
                    fragment.getString(R.string.stop_sharing)
                fragment.requireView().findViewById<TextView>(R.id.shareText)
                    .setTextColor(Color.WHITE)
                fragment.setUpShareLocationBtmSheet(user, true)
                return
            }
            if (fragment.requireView().findViewById<TextView>(R.id.shareText).isShown) {
                // The label text doubles as the share state. Stop sharing means a share is
                // running, and anything else means a new link should be requested.
                if ((fragment.requireView().findViewById<TextView>(R.id.shareText).text.toString()
                    == fragment.getString(R.string.stop_sharing))
                ) {
                    fragment.stopTrack(1)
                    // shareLocationBottomSheet is lateinit and may not be set up yet. Reading it
                    // before then throws, so that case is caught.
                    try {
                        fragment.shareLocationBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                    } catch (e: UninitializedPropertyAccessException) {
                        e.printStackTrace()
                    }
                } else {
                    // A share link is only requested once an indoor position has been received.
                    if (fragment.iaLatLng != null) {
                        val sharjahApp = fragment.activity!!.application as SharjahApp
                        // The progress bar shown here is the in-flight guard checked at the top of
                        // this handler.
                        fragment.requireView().findViewById<ProgressBar>(R.id.progressBarShare).setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.imgShare).setVisibility(View.GONE)
                        fragment.requireView().findViewById<TextView>(R.id.shareText).setVisibility(View.GONE)

                        fragment.getMPresenter().generateShareLink(
                            user,
                            sharjahApp.token()
                        )
                    } else {
                        Toast.makeText(
                            fragment.context,
                            "we are not able to detect you location",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else {
                //sharing is not visible
                fragment.requireView().findViewById<TextView>(R.id.shareText).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.shareText).text =
                    fragment.getString(R.string.tap_to_share)
            }
        } else {
            // Signed-out users get the sign-up dialog instead of sharing.
            val showAt = SignUpDialog.newInstance(fragment)
            showAt.show(fragment.childFragmentManager, showAt.tag)
        }
    }

    private inline fun onViewCreatedLambda19(fragment: MapFragment, view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // The arrow direction depends on the current sheet state: -15 when expanded and 15
            // when collapsed.
            MotionEvent.ACTION_DOWN -> {
                if (fragment.mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    fragment.arrowValueAnimator = fragment.startArrow(-15)
                } else if (fragment.mapBottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    fragment.arrowValueAnimator = fragment.startArrow(15)
                }
                // Returning true on ACTION_DOWN keeps the rest of the gesture, including
                // ACTION_UP, coming to this listener.
                return true
            }
            MotionEvent.ACTION_UP -> {
                // The arrow animation is stopped before the sheet is toggled to its opposite
                // state.
                fragment.removeArrrowAnimatoin()
                if (fragment.mapBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    fragment.mapBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    fragment.mapBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                }
                return true
            }
        }
        return false
    }

    private fun navigateToMap() {
        // Both the map and a received indoor position are required, even though the target is
        // fixed.
        if (mapboxMap != null && iaLatLng != null) {
            val position =
                CameraPosition.Builder().target(LatLng(25.321679, 55.520778)).bearing(15.0)
                    .build()
            mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    private fun startSpeak() {
        getMPresenter().setMaxVolume()
        // The speaking choice is stored in preferences, so it persists beyond this view. The mute
        // button is shown while speech is on.
        PreferenceHelper.set(getPref(), "is_speaking", true)
        requireView().findViewById<FrameLayout>(R.id.btnMute).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.btnSpeak).visibility = View.GONE
    }

    private fun stopSpeak() {
        getMPresenter().muteVolume()
        PreferenceHelper.set(getPref(), "is_speaking", false)
        requireView().findViewById<FrameLayout>(R.id.btnMute).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.btnSpeak).visibility = View.VISIBLE
    }

    private fun stopSharingLink() {
        if(activity!=null){
            // View changes are posted to the UI thread, so this method can be called from any
            // thread once the fragment has an activity.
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

                // Every layer recorded in layerIds is removed from the current style. Ids with no
                // matching layer are skipped.
                layerIds.forEach {
                    val layer = mapboxMap?.style?.getLayer(it)
                    if (layer != null) {
                        mapboxMap?.style?.removeLayer(layer)
                    }
                }
            }
        }
    }

    override fun shareLink(link: ShareLink) {
        // This requires a signed-in user and a received indoor location. Either being null throws
        // here.
        val user = CommonUtils.getUser(context)!!

        // The share detail and user track are updated before the link itself is created.
        landingActivity.shareDetail(iaLocation!!,user,link.url)
        landingActivity.updateUserTrack(link.url)
        createLink(link.url, user)
    }
}
