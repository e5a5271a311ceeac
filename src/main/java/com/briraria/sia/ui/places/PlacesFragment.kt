/*
 * Shows a places screen: presenter callbacks fill the full POI list, the per-category ad lists and
 * the favourites, and the category buttons narrow the POIs into searchPoiList. placesList holds
 * the rows handed to PlacesParentAdapter, with an "Ads" row at index 0 when ads exist and a "poi"
 * row after it. Typed text goes through a debounced RxJava subject that searches within the
 * current category and swaps the POI row. A bottom sheet of favourites and a keyboard watcher both
 * hide or restore the filter buttons, header group and drawer. poiData and showAds may answer in
 * either order, and the adapter receives placesList from showAds or when the page becomes visible.
 */
package com.briraria.sia.ui.places

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.SpacesItemDecoration
import com.briraria.sia.model.AdsType
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.model.ShjLocal
import com.briraria.sia.model.ViewType
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Serves as the presenter's view, so poiData, showAds and showFav are where loaded data enters the
 * fragment.
 */
class PlacesFragment : BaseFragment<PlacesContractor.View, PlacesPresenter>(), PlacesContractor.View {
    private lateinit var placesBottomSheet : BottomSheetBehavior<ConstraintLayout>
    private lateinit var landingActivity: LandingActivity
    /**
     * Set to 30dp in pixels by setupPlacesBottomSheet; onSlide lifts llBottom by a fraction of it
     * (offset 0.5 gives 15dp), and the keyboard watcher applies the full value.
     */
    private var translateHeight: Float = 0.toFloat()
    var translateTopHeader : Float = 0.toFloat()
    override var mPresenter: PlacesPresenter = PlacesPresenter()
    /**
     * Every category filter starts from this full list; it stays null until a non-empty poiData,
     * and updateList does nothing while it is null.
     */
    var poiList : ArrayList<PoiDetail>? = null
    /**
     * The current category's subset, and the only list search() looks in; while null, every search
     * yields an empty result.
     */
    var searchPoiList : ArrayList<PoiDetail>? = null
    lateinit var adapter: PlacesParentAdapter
    /**
     * When ads exist, row 0 holds the "Ads" row and row 1 the "poi" row; otherwise the "poi" row
     * is at 0, which is why configureSearch picks index 1 or 0 by size.
     */
    var placesList : ArrayList<ViewType<PoiDetail>> = arrayListOf()
    /**
     * The three ad lists are filled by showAds, and updateList puts the one for the chosen
     * category above the POIs.
     */
    var foodAdsList : ArrayList<AdsType> = arrayListOf()
    var shoppingAdsList : ArrayList<AdsType> = arrayListOf()
    var offerAdsList : ArrayList<AdsType> = arrayListOf()
    /**
     * The keyboard watcher on the window's layouts; onDestroyView takes it off the window again.
     */
    private var keyboardListener : ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_places, container, false)
    }

    /**
     * The search pipeline is subscribed before any text can be typed, and translateHeight is set
     * in setupPlacesBottomSheet before the keyboard watcher can read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // landingActivity is lateinit and is only set for this host, so the drawer and pager calls
        // below need the fragment to sit in LandingActivity.
        if (context is LandingActivity) {
            landingActivity = context as LandingActivity
        }

        translateTopHeader  = CommonUtils.pxFromDp(requireContext(), 48f)

        searchInputListener()
        configureSearch()
        setupPlacesBottomSheet()

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).layoutManager = LinearLayoutManager(
            requireContext()
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).setHasFixedSize(true)
        // The adapter is assigned before loadPoi and fetchAds are started, because their callbacks
        // (showAds, setUserVisibleHint) call into it.
        adapter = PlacesParentAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).adapter = adapter
        // 180dp is converted to pixels; toInt drops the fraction.
        val itemDecoration = SpacesItemDecoration(
            CommonUtils.pxFromDp(
                requireContext(),
                180f
            ).toInt()
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).addItemDecoration(itemDecoration)
        // The answers come back through poiData and showAds; the third fetchAds argument is passed
        // as an empty string.
        mPresenter.loadPoi(getString(R.string.app_token))
        mPresenter.fetchAds("sharjah","places","")

        // Each category button only changes the hint and rebuilds the rows; text already typed
        // stays in the field.
        requireView().findViewById<Button>(R.id.btnShopping).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchPlace).hint = "Find Shops"
            updateList(Filter.SHOPPING)
        }

        requireView().findViewById<Button>(R.id.btnFoodDrink).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchPlace).hint = "Find Restaurant"
            updateList(Filter.FOOOD)
        }

        requireView().findViewById<Button>(R.id.btnOffer).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchPlace).hint = "Find Offer"
            updateList(Filter.OFFER)
        }

        // setText("") already sends an empty query through the TextWatcher, and the second one
        // follows it inside the 250 ms debounce window, so a single empty query goes on and
        // returns the whole category list.
        requireView().findViewById<ImageView>(R.id.imgCancelPlace).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearchPlace).setText("")
            searchText("")
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard state: it opens it if closed and closes it if
            // open.
            imm.toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT,
                0
            )
        }

         // Starts false, so the open branch only runs once a layout has first seen the keyboard
         // closed; the flag also makes that branch run once per opening instead of on every
         // layout.
         var keyboardClosed = false;
        // The keyboard is treated as open when the visible frame shrinks by more than 400px
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            // Example: a root height of 2000px with a visible frame of 1200px gives 800, above
            // 400, so the keyboard counts as open.
            val heightDiff = view.rootView.height - (r.bottom - r.top)

            if (heightDiff > 400) {
                if (keyboardClosed) {
                    keyboardClosed = false
                    requireView().findViewById<ConstraintLayout>(R.id.bottomSheetPlaces).visibility =
                        View.GONE
                    // Widens the search field while the sheet, filters and header group are
                    // hidden.
                    searchWeight(1.0F)
                    requireView().findViewById<Group>(R.id.bottomPlaceGroup).visibility = View.GONE
                    requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom)
                        .setTranslationY(translateHeight)
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).setBackgroundResource(R.drawable.bg_search_with_keyboard)
                    // The drawer gets the same value it gets from a fully expanded sheet.
                    landingActivity.drawerOpen(1.0F)

                }
            } else {
                keyboardClosed = true
                // Runs on every layout while the keyboard is closed but does work only once, after
                // typing or the open branch hid the group. With text still typed,
                // searchWeight(0.0F) leaves the field wide and only the groups, sheet and
                // background come back.
                if (!requireView().findViewById<Group>(R.id.bottomPlaceGroup).isShown) {
                    searchWeight(0.0F)
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).setBackgroundResource(R.drawable.filter_bg_round_shap)
                    requireView().findViewById<ConstraintLayout>(R.id.llBottom).translationY = 0F
                    requireView().findViewById<Group>(R.id.bottomPlaceGroup).visibility =
                        View.VISIBLE
                    requireView().findViewById<Group>(R.id.filterGroup).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.bottomSheetPlaces).visibility =
                        View.VISIBLE
                    landingActivity.drawerOpen(0.0F)
                }
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * The view hands its listeners to the window's observer once attached, and it may already be
     * off the window here, so the listener is taken from the window's observer.
     */
    override fun onDestroyView() {
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        super.onDestroyView()
    }

    /**
     * The empty state shows first and stays until showFav answers the fetchFav below.
     */
    private fun setupPlacesBottomSheet() {

        placesBottomSheet = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottomSheetPlaces))
        translateHeight  = CommonUtils.pxFromDp(requireContext(), 30f)

        requireView().findViewById<LinearLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFavList).visibility = View.GONE

        // The device id keys the favourites; the same id is reused to refresh them each time the
        // sheet collapses.
        val uniqueId = CommonUtils.getDeviceId(requireContext())

        mPresenter.fetchFav(uniqueId)

        val greyColor = ContextCompat.getColor(requireContext(), R.color.colorCoolGrey)
        val sharjahColor = ContextCompat.getColor(requireContext(), R.color.colorBloody)

        placesBottomSheet.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Swiping on the pager is turned off while the sheet is expanded and on again
                    // when it collapses.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                        landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(true)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Refetching on collapse shows favourites changed while the sheet was
                        // open; the button alphas go back to 1, the value onSlide sets at offset
                        // 0.
                        mPresenter.fetchFav(uniqueId)
                        landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(false)
                        requireView().findViewById<Group>(R.id.filterGroup).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.btnShopping).alpha = 1.0F
                        requireView().findViewById<Button>(R.id.btnOffer).alpha = 1.0F
                        requireView().findViewById<Button>(R.id.btnFoodDrink).alpha = 1.0F
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Applied before the range check, so negative offsets, which the bottom sheet
                // reports between collapsed and hidden, move llBottom the other way.
                requireView().findViewById<ConstraintLayout>(R.id.llBottom).setTranslationY(translateHeight * slideOffset)
                // Example at offset 0.5: the header colour is halfway from grey to colorBloody,
                // the header is scaled to 1.25, and the three buttons are at alpha 0.5.
                if (0.0 <= slideOffset && slideOffset<=1.0) {

                    landingActivity.drawerOpen(slideOffset)

                    requireView().findViewById<TextView>(R.id.textDirectory).setTextColor(ColorUtils.blendARGB(greyColor, sharjahColor, slideOffset))
                    requireView().findViewById<TextView>(R.id.textDirectory).scaleX = 1f + (0.5 * slideOffset).toFloat()
                    requireView().findViewById<TextView>(R.id.textDirectory).scaleY = 1f + (0.5 * slideOffset).toFloat()

                    requireView().findViewById<Button>(R.id.btnShopping).alpha = 1f - slideOffset
                    requireView().findViewById<Button>(R.id.btnOffer).alpha = 1f - slideOffset
                    requireView().findViewById<Button>(R.id.btnFoodDrink).alpha = 1f - slideOffset
                }
            }
        })
    }

    /**
     * Returns early once the fragment has no context. Each non-empty call builds a new
     * PlacesAdapter and casts the list to ArrayList.
     */
    override fun showFav(poiList: List<com.briraria.sia.model.PoiDetail>) {
        if(context == null){
            return
        }
        if (poiList.isNullOrEmpty()){
            requireView().findViewById<LinearLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFavList).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFavList).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyStateLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.recyclerViewFavList).layoutManager = LinearLayoutManager(
                requireContext()
            )
            val adapter = PlacesAdapter(this, poiList as ArrayList<PoiDetail>)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFavList).adapter = adapter
        }
    }

    /**
     * Each branch filters poiList by an exact category string, stores the result as searchPoiList,
     * activates only its own button and rebuilds placesList from empty. An empty result shows the
     * error with that button's text.
     */
    private fun updateList(filter: Filter) {
        poiList?.let {
            when(filter){
                Filter.SHOPPING -> {
                    val list =  it.filter {  it.category == "Shopping"  }

                    searchPoiList = list as ArrayList<PoiDetail>

                    requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = false
                    requireView().findViewById<Button>(R.id.btnShopping).isActivated = true
                    requireView().findViewById<Button>(R.id.btnOffer).isActivated = false

                    if (list.isNotEmpty()){
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.VISIBLE

                        placesList.clear()

                        // The ads row goes in only when this category has ads, so the POI row ends
                        // up at index 0 or 1.
                        if(!shoppingAdsList.isNullOrEmpty()) {
                            placesList.add(
                                ViewType(shoppingAdsList, null, "Ads")
                            )
                        }

                        placesList.add(
                            ViewType(null, searchPoiList, "poi")
                        )
                        // setItem gets the whole rebuilt row list.
                        adapter.setItem(placesList)

                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.textErrorMsg).text =
                            getString(R.string.error_msg_places, requireView().findViewById<Button>(R.id.btnShopping).text.toString())
                    }
                }
                // The same steps as SHOPPING, but with the food ads and the "Food & Drink"
                // category.
                Filter.FOOOD -> {
                    val list = it.filter { it.category == "Food & Drink" }

                    searchPoiList = list as ArrayList<PoiDetail>

                    requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = true
                    requireView().findViewById<Button>(R.id.btnShopping).isActivated = false
                    requireView().findViewById<Button>(R.id.btnOffer).isActivated = false


                    if (list.isNotEmpty()){
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.VISIBLE
                        placesList.clear()
                        if (!foodAdsList.isNullOrEmpty()) {
                            placesList.add(ViewType(foodAdsList, null, "Ads"))
                        }
                        placesList.add(ViewType(null, searchPoiList, "poi"))
                        adapter.setItem(placesList)
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.textErrorMsg).text = getString(R.string.error_msg_places, requireView().findViewById<Button>(R.id.btnFoodDrink).text.toString())
                    }
                }
                // Unlike the other two, Offer still shows its ads row, with an empty POI row, when
                // no POI has this category.
                Filter.OFFER -> {
                    val list = it.filter {  it.category == "Offer" }

                    searchPoiList = list as ArrayList<PoiDetail>

                    requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = false
                    requireView().findViewById<Button>(R.id.btnShopping).isActivated = false
                    requireView().findViewById<Button>(R.id.btnOffer).isActivated = true


                    if (list.isNotEmpty()){
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.VISIBLE

                        placesList.clear()
                        if(!offerAdsList.isNullOrEmpty()) {

                            placesList.add(
                                ViewType(offerAdsList, null, "Ads")
                            )
                        }
                        placesList.add(
                            ViewType(null, searchPoiList, "poi")
                        )
                        adapter.setItem(placesList)

                    } else if (!offerAdsList.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.VISIBLE

                        placesList.clear()
                        placesList.add(
                            ViewType(offerAdsList, null, "Ads")
                        )
                        placesList.add(
                            ViewType(null, listOf<PoiDetail>(), "poi")
                        )
                        adapter.setItem(placesList)

                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.textErrorMsg).text = getString(R.string.error_msg_places, requireView().findViewById<Button>(R.id.btnOffer).text.toString())
                    }
                }
            }
        }
    }


    /**
     * Spaces-only text is sent as an empty query; other text goes on untrimmed, because search()
     * trims it.
     */
    private fun searchInputListener() {
        requireView().findViewById<EditText>(R.id.etSearchPlace).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Example: "  " becomes "", and search() then returns the whole category list.
                if (s.toString().trim().isNotEmpty()) {
                    searchText(s.toString())
                } else {
                    searchText("")
                }
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(value: CharSequence, start: Int, before: Int, count: Int) {

                if (value.isNotEmpty()) {
                    // compoundDrawableTintList exists from API 23 on, so older devices keep the
                    // default drawable tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<EditText>(R.id.etSearchPlace).compoundDrawableTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBloody))
                    }
                    requireView().findViewById<ImageView>(R.id.imgCancelPlace).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.etSearchLayout).setBackgroundResource(R.drawable.edit_txt_pressed)
                    // Typing hides the filters and the header group; the keyboard watcher's closed
                    // branch brings them back.
                    requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                    requireView().findViewById<Group>(R.id.bottomPlaceGroup).visibility = View.GONE
                    // Only a length of exactly 1 widens the field, when the first character is
                    // typed or deleting leaves one.
                    if (value.length == 1) {
                        searchWeight(1.0F)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<EditText>(R.id.etSearchPlace).compoundDrawableTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorCoolGrey))
                    }
                    requireView().findViewById<LinearLayout>(R.id.etSearchLayout).setBackgroundResource(R.drawable.edit_txt_default)
                    requireView().findViewById<ImageView>(R.id.imgCancelPlace).visibility = View.GONE
                    requireView().findViewById<Group>(R.id.filterGroup).visibility = View.GONE
                    requireView().findViewById<Group>(R.id.bottomPlaceGroup).visibility = View.GONE
                    searchWeight(0.0F)
                }
            }
        })
    }

    /**
     * Weight 1.0 is always applied; weight 0.0 is applied only when the field is empty, and any
     * other weight changes nothing. Example: with "caf" typed, searchWeight(0.0F) leaves the field
     * wide.
     */
    private fun searchWeight(weight: Float) {

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
        val text = requireView().findViewById<EditText>(R.id.etSearchPlace).text.toString()

        if (text.isEmpty() && weight == 0.0F) {
            requireView().findViewById<EditText>(R.id.etSearchPlace).layoutParams = params
        } else if (weight == 1.0F) {
            requireView().findViewById<EditText>(R.id.etSearchPlace).layoutParams = params
        }

    }

    /**
     * Food & Drink is the default category on first load. The POI row is only put in placesList
     * here; the adapter receives it later from showAds or when the page becomes visible.
     */
    override fun poiData(poiList: List<com.briraria.sia.model.PoiDetail>) {
        // A null or empty list leaves every list and view as it was.
        if (!poiList.isNullOrEmpty()){
            // Kept in full so that later category switches filter from every POI, not from the
            // default subset.
            this.poiList = poiList as ArrayList<PoiDetail>
            val list =  poiList.filter { it.category == "Food & Drink"}
            requireView().findViewById<Button>(R.id.btnFoodDrink).isActivated = true
            requireView().findViewById<Button>(R.id.btnShopping).isActivated = false

            searchPoiList = list as ArrayList<PoiDetail>

            if (list.isNotEmpty()){
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.VISIBLE
                // A POI row from an earlier load, before the view was made again, is replaced.
                placesList.removeAll { it.type == "poi" }
                placesList.add(
                    ViewType(null, list, "poi")
                )
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textErrorMsg).text = getString(R.string.error_msg_places, requireView().findViewById<Button>(R.id.btnFoodDrink).text.toString())
            }

        }
    }

    /**
     * poiData never hands rows to the adapter itself, so showing the page is one of the two ways
     * the rows reach it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (!placesList.isNullOrEmpty()){
                adapter.setItem(placesList)
            }
        }
    }

    /**
     * Carries every query; configureSearch subscribes to it once, in onViewCreated.
     */
    private val placeSearchPublishSubject: PublishSubject<String> = PublishSubject.create<String>()

    /**
     * Results arrive on the main thread only after 250 ms without a newer query.
     */
    fun searchText(query: String) {
        placeSearchPublishSubject.onNext(query)
    }

    /**
     * debounce keeps only the last query of a burst, and distinctUntilChanged drops a query equal
     * to the one before it. search() runs on the debounce timer's scheduler, off the main thread,
     * and observeOn brings the results back for the view changes.
     */
    private fun configureSearch() {
        placeSearchPublishSubject
            .debounce(250, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { t -> search(t) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { results: List<PoiDetail>? ->
                if (results.isNullOrEmpty()) {
                    // The error message quotes the text currently in the field.
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces)?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textErrorMsg).text = getString(R.string.error_msg_places, requireView().findViewById<EditText>(R.id.etSearchPlace).text.toString())
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutEmptyPlaces)?.visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).visibility = View.VISIBLE
                    // Example: [Ads, poi] has size 2, so index 1 is replaced; [poi] alone has
                    // index 0 replaced.
                    val selectedPosition = if (placesList.size > 1) 1 else 0
                    placesList[selectedPosition] = ViewType(null, results, "poi")
                    adapter.updatedItem(placesList)
                }
            }
    }

    /**
     * Matching ignores case and looks for the query anywhere in the name. Example: "Caf" becomes
     * the pattern for "caf" and matches "Café Corner".
     */
    private fun search(query: String): List<PoiDetail>? {
        if (searchPoiList == null) {
            return emptyList()
        }
        if (query.isEmpty() && searchPoiList != null) {
            return searchPoiList
        }
        // Pattern.quote makes characters such as "(" or "." in the query match literally.
        val pattern = Pattern.compile(".*" + Pattern.quote(query.trim().toLowerCase()) + ".*")

        return searchPoiList?.filter { info: PoiDetail ->
            // Fall back to the English texts when no Arabic translation exists
            // A place without multilingual data has no name to match.
            if (info?.poiMultilingual != null && info.poiMultilingual?.ar==null){
                // The item is changed in place, and the same objects sit in poiList, so later
                // searches skip this step and match the English name twice.
                val shj = ShjLocal(info?.poiMultilingual!!.en.locationText, info?.poiMultilingual!!.en.description, info?.poiMultilingual!!.en.name)
                info.poiMultilingual =  PoiMultilingual(shj, info.poiMultilingual!!.en, shj, shj)
            }

            // A hit on either the English or the Arabic name keeps the item; a missing name is
            // no hit.
            pattern.matcher(info?.poiMultilingual?.en?.name?.toLowerCase().orEmpty()).matches()
                    || pattern.matcher(info.poiMultilingual?.ar?.name?.toLowerCase().orEmpty()).matches()
        }
    }

    /**
     * Only the first element's data map is read; a missing key keeps the previous list for that
     * category.
     */
    override fun showAds(adsList: List<AdsType>) {

        if(!adsList.isNullOrEmpty()) {
            adsList[0].data?.get("food_drink")?.let {
                foodAdsList = it as ArrayList<AdsType>
            }
            adsList[0].data?.get("shopping")?.let {
                shoppingAdsList = it as ArrayList<AdsType>
            }
            adsList[0].data?.get("offers")?.let {
                offerAdsList = it as ArrayList<AdsType>
            }
        }

        // Row 0 holds the food ads because Food & Drink is the default category; a POI row that
        // arrived first moves down to 1.
        if (placesList.isNullOrEmpty() || placesList[0].type != "Ads") {
            // Inserting at 0 moves a POI row that arrived first down to 1, where search and
            // updateList expect it.
            placesList.add(
                0, ViewType(foodAdsList, null, "Ads")
            )
        } else {
            // Replacing keeps the size, so a POI row stays at index 1.
            placesList[0] = ViewType(foodAdsList, null, "Ads")
        }

        // When the page is hidden, setUserVisibleHint hands the rows over later.
        if (userVisibleHint) {
            adapter.setItem(placesList)
        }
    }

    /**
     * Each value selects one category string, one ads list and one button in updateList.
     */
    enum class Filter{
        SHOPPING,FOOOD, OFFER
    }
}
