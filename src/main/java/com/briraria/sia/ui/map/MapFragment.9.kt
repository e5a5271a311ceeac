package com.briraria.sia.ui.map

import android.animation.ValueAnimator
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.viewpager.widget.ViewPager
import biz.laenger.android.vpbs.BottomSheetUtils
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.indooratlas.android.sdk.IAOrientationListener
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.model.ShjLocal
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import java.util.Locale
import java.util.regex.Pattern

class MapFragment : BaseFragment<MapContractor.View, MapPresenter>(),MapContractor.View, OnMapReadyCallback,
        MapboxMap.OnMapClickListener, View.OnClickListener, TextToSpeech.OnInitListener,
        Jarvis.RoutingProvider, MapboxMap.OnCameraMoveStartedListener, IAOrientationListener,PeerLocationUpdate,ShowGate {

    private lateinit var pagerAdapter: MapPagerAdapter

    private lateinit var mapBottomSheet: ViewPagerBottomSheetBehavior<LinearLayout>
    private lateinit var bottomSheetBehaviorNavigation: BottomSheetBehavior<FrameLayout>
    private var poiList: ArrayList<PoiDetail> = ArrayList()
    private var arrowValueAnimator: ValueAnimator? = null
    private var translateHeight: Float = 0.toFloat()
    private var mapboxMap: MapboxMap? = null

    private lateinit var landingActivity: LandingActivity

    var translateTopHeader: Float = 0.toFloat()

    lateinit var animatorRecenter: ValueAnimator


    private fun search(qry: String): List<PoiDetail> {

        // An empty query returns poiList itself rather than a copy. With an empty poiList, the
        // loop runs zero times and an empty list comes back.
        if (qry.isEmpty() && poiList.isNotEmpty()) {
            return poiList
        }
        val str1: String = qry.trim().toLowerCase()
        // Pattern.quote makes the query literal, and the surrounding ".*" makes matches() a
        // substring test, so "caf" keeps "airport cafe".
        val pattern: Pattern = Pattern.compile(".*${Pattern.quote(str1)}.*") //. represents single character
        val filteredModelList: ArrayList<PoiDetail> = ArrayList()
        for (model: PoiDetail in poiList) {
            val text: String?
            val text1: String?

            if (model.poiMultilingual?.ar == null) {
                val local: ShjLocal = ShjLocal(model.poiMultilingual!!.en.locationText,
                        model.poiMultilingual!!.en.description,
                        model.poiMultilingual!!.en.name)
                model.poiMultilingual =
                        PoiMultilingual(local, model.poiMultilingual!!.en, local, local)
            }
            text = model.poiMultilingual?.en?.name?.toLowerCase(Locale.ROOT)
            text1 = model.poiMultilingual?.ar?.name?.toLowerCase(Locale.ROOT)

            // Each entry needs a non-null English name, and a non-null Arabic name once filled in.
            // A match on either name keeps the entry.
            if (pattern.matcher(text!!).matches() || pattern.matcher(text1!!).matches()) {
                filteredModelList.add(model)
            }

        }
        return filteredModelList
    }



    private fun setupTabIcons() {
        val title: Array<String> = resources.getStringArray(R.array.map_filter_tabs)
        // These arrays are indexed by tab position, so they must be as long as map_filter_tabs. Id
        // 0 leaves the first tab with no image.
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
        // SmartTabLayout uses this view when tabs are built by setViewPager.
        requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).setCustomTabView { container, position, _ ->
            val tab = inflater.inflate(R.layout.tab, container, false)
            tab.findViewById<AppCompatImageView>(R.id.tabImage).setImageResource(imageResId[position])
            tab.findViewById<TextView>(R.id.txtTabName).setTextColor(resources.getColorStateList(colorResId[position]))
            tab.findViewById<TextView>(R.id.txtTabName).text = title[position]

            tab
        }
    }

    private fun setNavigationBottomSheet() {

        val colorGrey = ContextCompat.getColor(requireContext(), R.color.colorCoolGrey)
        val colorRed = ContextCompat.getColor(requireContext(), R.color.colorBloody)

        bottomSheetBehaviorNavigation = BottomSheetBehavior.from(requireView()
                .findViewById<FrameLayout>(R.id.bottomSheetNavigation))
        bottomSheetBehaviorNavigation.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Offsets below 0 come from hiding the sheet and are ignored. The scale runs from
                // 0.67 at an offset of 0 to 1.0 at an offset of 1, while the colour blends from
                // grey to red.
                if (slideOffset in 0.0..1.0) {
                    // move **title** & shrink
                    val multiplier: Double = 0.33
                    requireView().findViewById<TextView>(R.id.textDirection).setTextColor(ColorUtils.blendARGB(colorGrey,colorRed,slideOffset))
                    requireView().findViewById<TextView>(R.id.textDirection).scaleX = (multiplier * slideOffset).toFloat() + 0.67f
                    requireView().findViewById<TextView>(R.id.textDirection).scaleY = (multiplier * slideOffset).toFloat() + 0.67f
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only this sheet's expansion hides the filter group; the map sheet's collapsed
                // state shows it again.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                }
            }
        })

    }

    private fun setupMapBottomSheet() {

        // BottomSheetBehavior.from throws IllegalArgumentException when the layout has no such
        // behavior. mapBottomSheet then stays unset, but the buttons below are still wired.
        try {
            mapBottomSheet = ViewPagerBottomSheetBehavior.from<LinearLayout>(requireView()
                    .findViewById(R.id.bottomSheetLayoutMap))
            pagerAdapter = MapPagerAdapter(childFragmentManager, fragments)
            requireView().findViewById<ViewPager>(R.id.mapViewPager).adapter = pagerAdapter

            translateHeight = CommonUtils.pxFromDp(requireContext(), 30.0f)


            requireView().findViewById<SmartTabLayout>(R.id.tabLayoutFilter).setViewPager(requireView().findViewById(R.id.mapViewPager))

            // A limit of 5 keeps every filter page alive, so switching tabs does not rebuild them.
            requireView().findViewById<ViewPager>(R.id.mapViewPager).offscreenPageLimit = 5

            val colorGrey = ContextCompat.getColor(requireContext(), R.color.colorCoolGrey)
            val colorRed = ContextCompat.getColor(requireContext(), R.color.colorBloody)

            // This lets the sheet track the scrolling child of the current page rather than only
            // the first one.
            BottomSheetUtils.setupViewPager(requireView().findViewById(R.id.mapViewPager))

            mapBottomSheet.setBottomSheetCallback(object: ViewPagerBottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // This runs outside the 0..1 check, so llBottom also moves while the sheet
                    // hides. With 30dp and an offset of 0.5, it shifts 15dp.
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY = translateHeight * slideOffset
                    if (slideOffset in 0.0..1.0) {
                        // move **title** & shrink
                        landingActivity.drawerOpen(slideOffset)
                        // The title scales from 1 at collapsed to 1.5 at expanded; at an offset of
                        // 0.5 it is 1.25. The overlay reaches 0.4 alpha when fully open.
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
                            // The outer pager may swipe only while the sheet is collapsed, so
                            // horizontal drags on the expanded sheet reach the inner pager.
                            landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(false)
                            requireView().findViewById<LinearLayout>(R.id.mapBackgroundOverlay).alpha = 0.0f
                            requireView().findViewById<Group>(R.id.filterGroup).visibility = View.VISIBLE
                            requireView().findViewById<Button>(R.id.btnShopping).alpha = 1f
                            requireView().findViewById<Button>(R.id.btnFoodDrink).alpha = 1f
                            // This is the same 179dp base that startArrow adds its rotation to.
                            mapBottomSheet.peekHeight = CommonUtils.pxFromDp(requireContext(), 179.0f).toInt()
                            removeArrrowAnimatoin()

                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                            landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(true)
                            removeArrrowAnimatoin()

                        }
                    }
                }
            })

        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // Both filters start active. Each tap flips the button and passes the negated state, so
        // the last argument is true exactly when the button is no longer active.
        requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = true
        requireView().findViewById<Button>(R.id.btnShopping).isActivated = true
        requireView().findViewById<Button>(R.id.btnShopping).setOnClickListener {
            if (mapboxMap != null) {
                requireView().findViewById<Button>(R.id.btnShopping).isActivated = !requireView().findViewById<Button>(R.id.btnShopping).isActivated
                mPresenter.filterSymbolLayerPoi(mapboxMap!!, "layer_floor_0", "shop", !requireView().findViewById<Button>(R.id.btnShopping).isActivated)

            }else{
                showNotification("map not loader yet",R.drawable.ic_alert_triangle)
            }
        }

        requireView().findViewById<Button>(R.id.btnFoodDrink).setOnClickListener {
            if (mapboxMap != null) {
                requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = !requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated
                mPresenter.filterSymbolLayerPoi(mapboxMap!!, "layer_floor_0", "food", !requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated)
            }else{
                showNotification("map not loader yet",R.drawable.ic_alert_triangle)
            }
        }

    }

    /**
     * removeAllListeners drops only Animator listeners, not the update listener, so reverse()
     * still rotates the handles and shrinks the peek height back to where the animation started.
     */
    private fun removeArrrowAnimatoin() {
        if (arrowValueAnimator != null) {
            arrowValueAnimator?.reverse()
            arrowValueAnimator?.removeAllListeners()
        }
    }

    /**
     * The rotation in degrees is added straight to the peek height in pixels, so angle 20 makes
     * the peek 179dp in px plus 20. The animation starts from handleRight's current rotation, and
     * handleLeft mirrors it.
     */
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


}
