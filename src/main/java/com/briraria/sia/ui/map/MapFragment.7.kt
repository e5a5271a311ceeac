package com.briraria.sia.ui.map

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.User
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(), MapContractor.View,
    OnMapReadyCallback,
    MapboxMap.OnMapClickListener, View.OnClickListener,
    TextToSpeech.OnInitListener,
    Jarvis.RoutingProvider,
    MapboxMap.OnCameraMoveStartedListener,
    IAOrientationListener, PeerLocationUpdate,
    ShowGate {

    private var iaLatLng: LatLng? = null
    private lateinit var landingActivity: LandingActivity
    private var mapboxMap: MapboxMap? = null
    private lateinit var pagerAdapter: MapPagerAdapter
    private var poiDetailRouting: PoiDetail? = null
    private lateinit var shareLocationBottomSheet: BottomSheetBehavior<ConstraintLayout>
    private lateinit var smartNavigator: Jarvis

    private val flightSearchPublishSubject: PublishSubject<String> = PublishSubject.create()


    private fun configureSearch() {
        // A query must stay unchanged for 250 ms before it is searched, and a settled query equal
        // to the previous one is dropped. search runs on the io scheduler and the results are
        // delivered on the main thread.
        flightSearchPublishSubject
            .debounce(250, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { query ->
                search(query)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each tab index maps to one list: 0 gets every result, and 1 to 4 get the results
                // whose category matches that tab's name, ignoring case. Any tab past index 4 gets
                // no new list.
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
                        // If getItem throws for an index, the exception is logged and the loop
                        // goes on to the next tab.
                        ex.printStackTrace()
                    }
                }
            }


    }

    fun showPoi(poiDetail: PoiDetail){
        val inputMethodManager =
            requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the keyboard, so its state is flipped rather than forced.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

        // Level "0" is shown as "GF", and any other level as its id plus "F", e.g. "2" becomes
        // "2F".
        requireView().findViewById<TextView>(R.id.initialText).text = if (!poiDetail.levelid.equals("0", ignoreCase = true)) {
            "${poiDetail.levelid}F"
        } else {
            "GF"
        }

        // lat and lng must be non-null. The camera is set to zoom 17 with a 15 degree tilt.
        val position = CameraPosition.Builder()
            .target(LatLng(poiDetail.lat!!, poiDetail.lng!!))
            .zoom(17.0) // zoom
            .tilt(15.0) // tilt
            .build()


        // This jumps without animation, and does nothing while the map is not ready.
        mapboxMap?.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * With peekHieght true, the sheet is collapsed to a 196 dp peek with the sharing-link label.
     * Otherwise it opens expanded with the live-location label.
     */
    private fun setUpShareLocationBtmSheet(user: User, peekHieght: Boolean = false) {

        shareLocationBottomSheet = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.shareLocationLayout))

        val link = pref.getString("share_link_short", null)
        val profile_url = pref.getString("profile_url", null)
        requireView().findViewById<TextView>(R.id.txtLink).text = link
        // The avatar and initials are only touched when there is a first name. Initials take the
        // first letter of each name, e.g. "Sam Lee" gives "SL".
        if (user.first_name.isNotEmpty()) {
            if (user.last_name.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.txtInitial).text = user.first_name.take(1) + user.last_name.take(1)
            } else {
                requireView().findViewById<TextView>(R.id.txtInitial).text = user.first_name.take(1)
            }
            if (user.profile_pic.isNotEmpty()) {
                // A stored profile_url is loaded in preference to user.profile_pic.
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
                // BottomSheetBehavior reports offsets from -1 (hidden) through 0 (collapsed) to 1
                // (expanded). Only the collapsed-to-expanded range is forwarded to the drawer.
                if (slideOffset in 0.0..1.0) {
                    this@MapFragment.landingActivity.drawerOpen(slideOffset)
                }
            }
        })

        if (peekHieght) {

            shareLocationBottomSheet.peekHeight =
                CommonUtils.pxFromDp(requireContext(), 196f).toInt()

            shareLocationBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            requireView().findViewById<TextView>(R.id.txtShareLiveLocation).text = getString(R.string.location_sharing_link)

            this.landingActivity.drawerOpen(1.0f)

        } else {

            requireView().findViewById<TextView>(R.id.txtShareLiveLocation).text = getString(R.string.location_live)
            shareLocationBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED

        }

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
            // The sheet is hidden right after the share chooser is launched.
            shareLocationBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }


    }

    /**
     * The destination is stored before the location check, so it is kept even when no position is
     * known yet.
     */
    @SuppressLint("CheckResult")
    fun preview(poiDetail: PoiDetail) {
        poiDetailRouting = poiDetail

        // A route can only be built from a known indoor position.
        if (iaLatLng != null) {

            // The route destination is set first, then the ETA is worked out, and only then is the
            // navigation panel shown.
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

    /**
     * lat, lng and levelid must be non-null, and levelid must parse as an integer, or this throws.
     */
    private fun smartNavigation(poiDetail: PoiDetail) {
        val destinationLatLng =
            LatLng(poiDetail.lat!!, poiDetail.lng!!)
        smartNavigator.setRouteDestination(
            destinationLatLng,
            poiDetail.levelid!!.toInt()
        )
    }


    @SuppressLint("SetTextI18n")
    private fun showNavigationLayout() {

        requireView().findViewById<LinearLayout>(R.id.bottomSheetLayoutMap).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mapBackgroundOverlay).alpha = 0F
        requireView().findViewById<LinearLayout>(R.id.startNavigationLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.llBottom).visibility = View.GONE
        this.landingActivity.drawerOpen(1.0f)
        // The recenter control is shifted 90 dp so it stays clear of the navigation panel.
        translateRecenterLayout(CommonUtils.pxFromDp(requireContext(), 90f).toInt())
        changeStatusBarColor(R.color.colorStatusBar)
    }

    private fun changeStatusBarColor(res: Int) {
        val window = activity?.window
        // The translucent flag is cleared and the system-bar-background flag is added so that
        // statusBarColor actually takes effect.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window?.statusBarColor = ContextCompat.getColor(requireContext(), res)
    }

    /**
     * This reverses showNavigationLayout. It also removes the route polyline and returns the
     * recenter control to offset 0.
     */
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

}
