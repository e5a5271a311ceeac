/*
 * Runs the flight board screen: a paged, searchable list of flights, arrival and departure tabs,
 * and a draggable bottom sheet of saved flights. onViewCreated computes a time window and asks
 * FlightPresenter for flights. showFlights keeps the unfiltered result in flightList, and search,
 * the tabs, the cancel button and shareFlight all filter from it before handing a subset to
 * flightAdapter. Saved flights arrive through showSaveFlight, and status updates arrive through
 * onChange, which patches both lists and the stored row. setBottomSheet must run before anything
 * touches saveFlightSheet.
 */
package com.briraria.sia.ui.flight

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseFragment
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.SpacesItemDecoration
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.ui.FlightUpdate
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.ui.notification.NotificationFragment
import com.briraria.sia.ui.permission.LocationPermissionDialog
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.CommonUtils.Companion.pxFromDp
import com.briraria.sia.utils.NetworkUtils
import com.briraria.sia.views.CustomPagetTabStrip
import com.briraria.sia.views.CustomViewPager
import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.Serializable
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.abs
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

/**
 * Needed before getCalendarEvent can query the calendar provider.
 */
var PERMISSIONS = arrayOf(
    Manifest.permission.READ_CALENDAR)

class FlightFragment : BaseFragment<FlightContractor.View, FlightPresenter>(), FlightContractor.View,
    View.OnClickListener, FlightUpdate {

    // Carries each non-blank search text from the TextWatcher into the debounced pipeline built by
    // configureSearch; typed queries reach the list only through this subject.
    private val flightSearchPublishSubject: PublishSubject<String> = PublishSubject.create<String>()
    // Assigned in onCreateView; showFlights, hideLoading and showEmptyState use it without a
    // check, so they need the view to have been created first.
    private lateinit var recycleViewFlight: ShimmerRecyclerView
    lateinit var pref: SharedPreferences
    // Main list adapter, created in onCreateView; most callers dereference it with !!, which holds
    // once the view exists.
    private var flightAdapter: FlightAdapter? = null
    // Airline lookup keyed by IATA prefix, each value holding the ICAO code and airline name as
    // built by the presenter's loadAirLineData. It stays empty until showAirLineData replaces it,
    // and it is passed to the adapter with every full or appended list.
    private var hashMapFlights: HashMap<String, Array<String>> = HashMap()
    override var mPresenter: FlightPresenter = FlightPresenter()

    // Unfiltered flights from the first load plus every appended page. The tabs, search, the
    // cancel button and shareFlight all filter from this list, so the adapter may be showing only
    // a subset. It stays null until a non-empty load, unless search sets it to an empty list
    // first.
    var flightList: List<Flight>? = null
    // Start and end of the load window, set in onViewCreated and passed to the first request and
    // to OnPageScroll.
    private var startTime: Long = 0
    private var endTime: Long = 0
    lateinit var landingActivity: LandingActivity
    // Peek height value, as passed to pxFromDp, that the keyboard-closed branch restores. It
    // starts at 146 and becomes 116 once the sheet collapses or slides below its peek; startArrow
    // also rewrites it.
    var peekHeightRevised = 146
    // Gates paging: OnPageScroll requests nothing until the first non-empty full load sets this,
    // so a page never arrives before flightList exists to be appended to.
    var isFetchNew = false
    // Gson target type for MultiLingualData, built in onCreateView and used to parse the
    // multilingual JSON fields in search and onChange.
    lateinit var type: Type
    // Id of a shared flight still to be opened. shareFlight sets it and clears it only when the
    // flight is found, and showFlights retries it after every non-empty load.
    private var flightShareId: String? = null

    // Kept so calendarPermission can dismiss the dialog that fetchCalendarEvent showed.
    private var calendarPermissionDialog: LocationPermissionDialog? = null
    // Inflates the layout and wires the main list. landingActivity is assigned only when the host
    // is a LandingActivity, and every later use of it needs that to have happened.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_flight, container, false)
        type = object : TypeToken<MultiLingualData?>() {}.type
        recycleViewFlight = view.findViewById(R.id.recycleViewFlight)
        if (context is LandingActivity) {
            landingActivity = context as LandingActivity
        }
        pref = PreferenceHelper.defaultPrefs(requireContext())
        flightAdapter = FlightAdapter(requireContext())
        // The reversed vertical manager only lays out the shimmer placeholders; showFlights swaps
        // in a StickyHeaderLayoutManager once real flights arrive.
        recycleViewFlight.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
        recycleViewFlight.setHasFixedSize(true)
        recycleViewFlight.adapter = flightAdapter
        // Placeholder rows stay until hideLoading runs after the first response or error.
        recycleViewFlight.showShimmerAdapter()

        // Row spacing comes from SpacesItemDecoration with the value pxFromDp returns for 80.
        recycleViewFlight.addItemDecoration(SpacesItemDecoration(pxFromDp(requireContext(), 80F).toInt()))

        return view
    }

    // Runs when the pager reports this page as shown. It re-runs the calendar check through
    // tutorial, hides the keyboard and settles the sheet handle arrows.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            val activity: FragmentActivity? = activity
            if (null != activity) {
                tutorial()
                CommonUtils.hideKeyboard(activity, requireView())
            }
            // saveFlightSheet is lateinit and only set in setBottomSheet, so this check keeps a
            // visibility change that arrives before onViewCreated from throwing.
            if (this::saveFlightSheet.isInitialized){
                removeArrowAnimation()
            }

        }
    }

    // Sets all four margins and requests a new layout; a view whose layout params are not
    // MarginLayoutParams is left unchanged.
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    // Fills the saved-flights sheet from the list the presenter reads from the database. Every
    // call builds a new saveFlightAdapter, updates the count label and the remove button, switches
    // between the list and the empty state, and collapses the sheet.
    override fun showSaveFlight(flightList: MutableList<Flight>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSaveList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSaveList).setHasFixedSize(true)
        if (flightList.isNotEmpty()) {
            // estimatedTime holds epoch milliseconds as text, since it is parsed with toLong
            // elsewhere, so this orders strings; with equal digit counts that matches time order.
            val sortedList = flightList.sortedWith(compareBy<Flight> { it.estimatedTime })
            saveFlightAdapter = FlightAdapter(requireContext(), 1)
            saveFlightAdapter!!.setFlightList(sortedList)
            saveFlightSize = flightList.size
            // Three saved flights produce 3 followed by the save_flights text, while a single
            // flight uses the saved_flight text.
            if (flightList.size > 1) {
                requireView().findViewById<TextView>(R.id.textSaveFlight).text =
                    flightList.size.toString() + " " + getString(R.string.save_flights)
            } else {
                requireView().findViewById<TextView>(R.id.textSaveFlight).text =
                    flightList.size.toString() + " " + getString(R.string.saved_flight)
            }
            saveFlightSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSaveList).adapter = saveFlightAdapter
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSaveList)
                .addItemDecoration(SpacesItemDecoration(pxFromDp(requireContext(), 70F).toInt()))
            // Collects finished flights: a status of arrived, landed, departed, bags delivered or
            // bags arriving in any case, or an estimated time more than two hours ago. Because &&
            // binds tighter than ||, the time test runs only for a non-empty estimatedTime; a
            // flight due at 10:00 counts once the clock passes 12:00.
            val result = flightList.filter {
                it.status?.lowercase() == "arrived"
                        || it.status?.lowercase() == "landed"
                        || it.status?.lowercase() == "departed"
                        || it.status?.lowercase() == "bags delivered"
                        || it.status?.lowercase() == "bags arriving"
                        || it.estimatedTime.isNotEmpty() && it.estimatedTime.toLong() + TimeUnit.HOURS.toMillis(2) < System.currentTimeMillis()
            }
            // The remove button is live only while at least one saved flight qualifies.
            if (result.isNotEmpty()) {
                requireView().findViewById<Button>(R.id.btnRemoveOld).setBackgroundResource(R.drawable.btn_selector)
                requireView().findViewById<Button>(R.id.btnRemoveOld).isEnabled = true
            } else {
                requireView().findViewById<Button>(R.id.btnRemoveOld).setBackgroundResource(R.drawable.btn_disable_16)
                requireView().findViewById<Button>(R.id.btnRemoveOld).isEnabled = false
            }

            requireView().findViewById<TextView>(R.id.textSaveFlight).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyStateLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnRemoveOld).visibility = View.VISIBLE
        } else {

            // With nothing saved, an empty adapter replaces the old one so stale rows disappear,
            // the label drops its count and the empty-state views show.
            requireView().findViewById<Button>(R.id.btnRemoveOld).visibility = View.GONE
            saveFlightSize = 0
            saveFlightAdapter = FlightAdapter(requireContext(), 1)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSaveList).adapter = saveFlightAdapter
            requireView().findViewById<TextView>(R.id.textSaveFlight).text = getString(R.string.save_flights)
            requireView().findViewById<LinearLayout>(R.id.emptyStateLayout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE
            saveFlightSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    // Stores the airline map; only lists passed to the adapter after this call use it.
    override fun showAirLineData(hashMapFlights: HashMap<String, Array<String>>) {
        this.hashMapFlights = hashMapFlights
    }

    // Order matters here: setBottomSheet has to run before the keyboard listener, the touch
    // listener and the initial peekHeight assignment touch saveFlightSheet, and before the
    // saved-flight result arrives.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds a window from four hours ago to twenty hours ahead, so at 10:00 it spans 06:00
        // today to 06:00 tomorrow. The UTC zone does not change timeInMillis, which is epoch
        // based.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.add(Calendar.HOUR, -4)
        startTime = calendar.timeInMillis
        calendar.add(Calendar.HOUR, 24)
        endTime = calendar.timeInMillis

        // Offline, no request is made and the error banner replaces the list; the shimmer rows are
        // hidden along with it.
        if (NetworkUtils.isConnected(requireContext())) {
            mPresenter.loadFlights(startTime, endTime, false)
        } else {
            showEmptyState(getString(R.string.check_connection), R.color.colorError)
        }
        requireView().findViewById<Button>(R.id.btnArrival).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnDeparture).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.bottomSheetLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgCancel).setOnClickListener(this)

        setBottomSheet()
        searchInputListener()
        configureSearch()

        // Reads saved flights; the result lands in showSaveFlight on the main thread.
        mPresenter.fetchAllSaveFlight()

        // Records the filter bar height on every layout pass; onSlide moves the bar down by this
        // height times the slide offset.
        requireView().findViewById<ConstraintLayout>(R.id.filterLayout).viewTreeObserver.addOnGlobalLayoutListener {
            filterHeight = requireView().findViewById<ConstraintLayout>(R.id.filterLayout).height
        }
        // Tapping the dimmed overlay collapses the sheet.
        requireView().findViewById<LinearLayout>(R.id.backgroundOverlay).setOnClickListener {
            saveFlightSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // setOnClickListener makes a view clickable, so this resets it; the overlay takes taps
        // only once onStateChanged reports the sheet expanded.
        requireView().findViewById<LinearLayout>(R.id.backgroundOverlay).isClickable = false
        // Bottom margin and downward shift applied to the search area while the keyboard is open.
        val searchHeight = pxFromDp(requireContext(), 32f)
        // Watches every layout pass for the soft keyboard and rearranges the screen for it. A
        // peekHeight of 0 doubles as the keyboard-open marker: the open branch sets it, and the
        // closed branch undoes that work only when it sees it.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val screenHeight = view.rootView.height

            // the visible frame shrinks while the soft keypad is shown
            val keypadHeight = screenHeight - (r.bottom - r.top)
            // Differences of 400 pixels or less count as closed; a 2000-pixel root with a
            // 1200-pixel visible frame gives 800 and counts as open.
            if (keypadHeight > 400) {
                // keyboard is opened
                if (saveFlightSheet.state != BottomSheetBehavior.STATE_EXPANDED
                    && saveFlightSheet.peekHeight != 0
                ) {
                    // Runs once per keyboard opening, because this assignment makes the peekHeight
                    // check fail on later passes, and an expanded sheet is left alone. The sheet
                    // then hides, the search box takes the full row, the app bar collapses and the
                    // tabs hide.
                    saveFlightSheet.peekHeight = 0
                    searchWeight(1.0f)
                    requireView().findViewById<AppBarLayout>(R.id.appbarFlight).setExpanded(false)

                    setBtnVisibility(View.GONE)
                    // drawerOpen receives the same 0 to 1 value that onSlide passes, here fully
                    // open.
                    landingActivity.drawerOpen(1F)

                    setMargins(
                        requireView().findViewById<ConstraintLayout>(R.id.filterConstrainSet),
                        0,
                        0,
                        0,
                        searchHeight.toInt()
                    )

                    requireView().findViewById<ConstraintLayout>(R.id.filterLayout).translationY = searchHeight
                    requireView().findViewById<ConstraintLayout>(R.id.filterConstrainSet).setBackgroundResource(
                        R.drawable.bg_search_with_keyboard
                    )
                }
            } else {
                // keyboard is closed
                requireView().findViewById<FloatingActionButton>(R.id.btnChat)?.show()
                // The floating buttons are shown again on every closed-keyboard pass.
                requireView().findViewById<FloatingActionButton>(R.id.btnFeedback).show()
                // Runs only after the open branch did. It narrows the search box, restores the
                // side margins, expands the app bar and brings the peek back to peekHeightRevised,
                // which is 146 or 116 depending on whether the sheet has collapsed before.
                if (saveFlightSheet.peekHeight == 0) {
                    searchWeight(0.0f)
                    requireView().findViewById<ConstraintLayout>(R.id.filterLayout).translationY = 0.0f
                    landingActivity.drawerOpen(0F)

                    setMargins(
                        requireView().findViewById<ConstraintLayout>(R.id.filterConstrainSet),
                        abs(horizontalMargin).toInt(),
                        0,
                        abs(horizontalMargin).toInt(),
                        searchHeight.toInt()
                    )
                    requireView().findViewById<AppBarLayout>(R.id.appbarFlight).setExpanded(true)
                    requireView().findViewById<ConstraintLayout>(R.id.filterConstrainSet).setBackgroundResource(
                        R.drawable.filter_bg_round_shap
                    )
                    saveFlightSheet.peekHeight = (pxFromDp(requireContext(), peekHeightRevised.toFloat())).toInt()
                    setBtnVisibility(View.VISIBLE)
                }
            }
        }

        // Drives the sheet from touches on its own area. ACTION_DOWN tilts the handles by -15 when
        // expanded or 15 when collapsed, and ACTION_UP straightens them and toggles between
        // expanded and collapsed.
        requireView().findViewById<ConstraintLayout>(R.id.bottomSheetLayout).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (saveFlightSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                            arrowValueAnimator = startArrow(-15)
                        } else if (saveFlightSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
                            arrowValueAnimator = startArrow(15)
                        }

                        // Consuming ACTION_DOWN is what makes this listener receive the matching
                        // ACTION_UP.
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        removeArrowAnimation()
                        if (saveFlightSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                            saveFlightSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                        } else {
                            saveFlightSheet.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                        return true
                    }
                }

                // Moves and cancels fall through unhandled.
                return false
            }
        })

        // Starts the calendar permission check or the calendar import.
        tutorial()
        // Further pages load only after isFetchNew is set; they come back through showFlights with
        // isScrolled true and are appended.
        recycleViewFlight.addOnScrollListener(object : OnPageScroll(startTime, endTime) {
            override fun onLoadMore(startTime: Long, endTime: Long, isPrevious: Boolean) {
                if (isFetchNew) {
                    mPresenter.loadFlights(startTime, endTime, true)
                }
            }
        })

        // The initial peek matches the starting peekHeightRevised of 146 and the 146 case in
        // startArrow.
        saveFlightSheet.peekHeight = (pxFromDp(requireContext(), 146f)).toInt()

        // The chat sheet is kept in chatBotDialog so closeDialog can dismiss it later.
        requireView().findViewById<FloatingActionButton>(R.id.btnChat).setOnClickListener {
                val chatBot =NotificationFragment()
                chatBotDialog = chatBot
                showDialog(chatBot)
        }

        // Opens a fixed survey page in a Custom Tab.
        requireView().findViewById<FloatingActionButton>(R.id.btnFeedback).setOnClickListener {
            val builder = CustomTabsIntent.Builder()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(
                requireContext(), Uri.parse(
                    "https://survey.example/survey?spid=66"
                )
            )
        }

    }
    // Null until the chat button is used, so closeDialog does nothing before then.
    private var chatBotDialog: NotificationFragment?=null
    override fun closeDialog() {
        chatBotDialog?.dismiss()
    }

    // Shown on childFragmentManager, so the dialog belongs to this fragment.
    private fun showDialog(dialogFragment: BottomSheetDialogFragment) {

        dialogFragment.show(childFragmentManager, dialogFragment.tag)
    }


    // Imports calendar flights. getCalendarEvent queries the calendar provider on the calling
    // thread, which here is the main thread.
    private fun fetchCalendarEvent() {
        if (!hasPermissions(PERMISSIONS)) {
            // Asks for permission through a dialog. Events are fetched once calendarPermission
            // reports acceptance.
            calendarPermissionDialog = LocationPermissionDialog.newInstance(landingActivity, 1)
            calendarPermissionDialog!!.show(parentFragmentManager, "calenderPermissionDialog")

        } else {
            mPresenter.getCalendarEvent(requireContext())
        }
    }

    // Handles the permission dialog's answer. A refusal changes nothing, while an acceptance
    // dismisses the dialog and imports events at once.
    override fun calendarPermission(isAccept: Boolean) {
        if (isAccept) {
            if (calendarPermissionDialog != null) {
                calendarPermissionDialog!!.dismiss()

            }
            mPresenter.getCalendarEvent(requireContext())

        }
    }

    // runtime permissions only exist from Android M on
    private fun hasPermissions(permissions: Array<String>): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.all {
            // all returns true for an empty array, so asking for no permissions counts as granted.
            ActivityCompat.checkSelfPermission(
                requireContext(),
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

    // Hides or shows both tab buttons together as the keyboard opens or closes.
    private fun setBtnVisibility(visibility: Int) {
        requireView().findViewById<Button>(R.id.btnDeparture).visibility = visibility
        requireView().findViewById<Button>(R.id.btnArrival).visibility = visibility
    }


    private var valueAnimator: ValueAnimator? = null
    // Called from onViewCreated and from setUserVisibleHint; each call runs the calendar check
    // again.
    private fun tutorial() {
        valueAnimator?.removeAllUpdateListeners()
        fetchCalendarEvent()
    }


    // Shows the banner with the message on the given background colour and tints the text and
    // alert icon with txtColor, white by default. It also hides the flight list and the host
    // activity's tab strip; offline, server-error and failed loads all use it.
    private fun showEmptyState(msg: String, color: Int, txtColor: Int = Color.WHITE) {
        requireView().findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layoutEmptyState).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.layoutNotification)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), color))
        requireView().findViewById<TextView>(R.id.txtMsg).text = msg
        requireView().findViewById<TextView>(R.id.txtMsg).setTextColor(txtColor)
        requireView().findViewById<ImageView>(R.id.imgMsg).setImageResource(R.drawable.ic_alert_triangle)
        requireView().findViewById<ImageView>(R.id.imgMsg).setColorFilter(txtColor, PorterDuff.Mode.SRC_IN)

        recycleViewFlight.visibility = View.GONE
        landingActivity.findViewById<CustomPagetTabStrip>(R.id.pagerTab).visibility = View.GONE
    }

    // Resizes the search box by layout weight. Weight 1 always applies, but weight 0 applies only
    // while the field is empty, so after typing dxb and closing the keyboard the box keeps its
    // wide size.
    private fun searchWeight(weight: Float) {
        var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight)
        val editLength = requireView().findViewById<EditText>(R.id.etSearch).text.toString().length
        if (editLength != 0 || weight != 0.0f) {

            if (weight == 1.0f) {
                requireView().findViewById<EditText>(R.id.etSearch).layoutParams = params
            }
        } else {
            requireView().findViewById<EditText>(R.id.etSearch).layoutParams = params
        }
    }

    // Feeds typed text to the search pipeline and styles the field to match.
    private fun searchInputListener() {
        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Blank text is never sent, so deleting the text leaves the current filter in place;
            // imgCancel restores the full list.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().trim().isNotEmpty()) {
                    searchText(s.toString())

                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    // compoundDrawableTintList exists only from API 23, which is why both branches
                    // check the version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<EditText>(R.id.etSearch).compoundDrawableTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBloody))
                    }
                    requireView().findViewById<ImageView>(R.id.imgCancel).visibility = View.VISIBLE

                    requireView().findViewById<LinearLayout>(R.id.layoutSearch)
                        .setBackgroundResource(R.drawable.edit_txt_pressed)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<EditText>(R.id.etSearch).compoundDrawableTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorCoolGrey))
                    }
                    requireView().findViewById<LinearLayout>(R.id.layoutSearch)
                        .setBackgroundResource(R.drawable.edit_txt_default)
                    requireView().findViewById<ImageView>(R.id.imgCancel).visibility = View.GONE

                    // With the keyboard closed, shown by a non-zero peek, an emptied field shrinks
                    // back.
                    if (saveFlightSheet.peekHeight != 0) {
                        searchWeight(0.0f)
                    }
                }
            }
        })
    }

    // Debounces text by 300 ms and drops repeats, so typing d, x, b quickly searches once for dxb,
    // and retyping the same text after a pause does nothing. debounce emits on RxJava's
    // computation scheduler by default, so search runs there despite subscribeOn. Results switch
    // to the main thread, and an empty result leaves the adapter unchanged.
    private fun configureSearch() {
        flightSearchPublishSubject.debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { query: String -> search(query) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { flight: List<Flight> ->
                if (flight.isNotEmpty()) flightAdapter!!.filter(
                    flight
                )
            }
    }

    // Pushes a query into the debounced pipeline rather than searching directly.
    fun searchText(query: String) {
        flightSearchPublishSubject.onNext(query)
    }

    // Receives each load. A full load replaces flightList and a page is appended to it. An empty
    // page is ignored, while an empty full load shows the server error banner.
    override fun showFlights(flightList: List<Flight>, isScrolled: Boolean) {
        if (flightList.isNotEmpty()) {
            if (isScrolled) {
                // Appending needs flightList to already hold an ArrayList from an earlier full
                // load, which isFetchNew guarantees has happened.
                val list = this.flightList as ArrayList<Flight>
                list.addAll(flightList)
                this.flightList = list
            } else {
                this.flightList = flightList
            }

        }

        // Placeholders go away whether or not flights arrived.
        hideLoading()

        if (flightList.isNotEmpty()) {
            try {
                // Each non-empty response installs a fresh sticky-header manager.
                recycleViewFlight.layoutManager = StickyHeaderLayoutManager()
                if (!isScrolled) {
                    flightAdapter!!.setFlightList(flightList, hashMapFlights)
                    // Scrolls to the first flight not yet due. With flights at 09:00, 11:00 and
                    // 13:00 and the clock at 10:30, that is index 1; if every flight is past, the
                    // position is unchanged.
                    val f = flightList.firstOrNull { it.estimatedTime.toLong() >= System.currentTimeMillis() }
                    if (null != f) {
                        recycleViewFlight.scrollToPosition(flightList.indexOf(f))
                    }
                    // Enables paging and applies the departure tab as the default filter.
                    isFetchNew = true
                    departureFids()
                } else {
                    // A later page shows only the chosen tab's flights, as departureFids() does.
                    val arrivals = requireView().findViewById<Button>(R.id.btnArrival).isActivated
                    // The arrival tab keeps natures IA and DA and the other tab keeps ID and DD,
                    // compared ignoring case.
                    flightAdapter!!.updateFlightList(flightList.filter { if (arrivals) it.nature.equals("IA", true)
                            || it.nature.equals("DA", true) else it.nature.equals("ID", true)
                            || it.nature.equals("DD", true) }, hashMapFlights, recycleViewFlight)
                }
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }

            // Retries a share that came in before the flights were loaded.
            if (null != flightShareId) {
                shareFlight(flightShareId!!)
            }

        } else {
            if (!isScrolled) {
                showEmptyState(getString(R.string.server_error), R.color.colorServerError)
            }
        }
    }

    // Matches a query against flightList. An empty query returns the whole list. Otherwise the
    // query is trimmed, lowercased and quoted into .*query.*, so regex symbols match literally and
    // matches acts as a contains test.
    fun search(query: String): List<Flight> {
        var matchingFlights: List<Flight>? = null
        if (query.isEmpty() && flightList != null) {
            return flightList!!
        }

        val queries = query.trim().lowercase(Locale.getDefault())
        val pattern = Pattern.compile(".*${Pattern.quote(queries)}.*")

        if (flightList != null) {
            matchingFlights = ArrayList()
            for (f in flightList!!) {
                // fall back to the plain value when there is no Arabic translation
                val destinationMap = Gson().fromJson<MultiLingualData?>(
                    f.destMapMultilingual,
                    type
                )?.takeIf { it.ar != null } ?: MultiLingualData(f.destinationmap, f.destinationmap)
                val originMap =
                    Gson().fromJson<MultiLingualData?>(f.originMapMultilingual, type)?.takeIf { it.ar != null }
                        ?: MultiLingualData(
                            f.originmap,
                            f.originmap
                        )
                val statusMap = Gson().fromJson<MultiLingualData?>(f.statusMultilingual, type)?.takeIf { it.ar != null }
                    ?: MultiLingualData(
                        f.status!!,
                        f.status!!
                    )
                val airlineNameMasterMultilingualMap = Gson().fromJson<MultiLingualData?>(
                    f.airlineNameMasterMultilingual,
                    type
                )?.takeIf { it.ar != null } ?: MultiLingualData(f.airlineName, f.airlineName)
                // Fields checked are the flight name as given, lowercased and with whitespace
                // removed, the airline, origin and destination in both forms, the status and the
                // Arabic texts. For example, AB 123 also matches the query ab123.
                if (pattern.matcher(f.flightName).matches() ||
                    pattern.matcher(f.airlineName.lowercase()).matches() ||
                    pattern.matcher(f.flightName.lowercase()).matches() ||
                    pattern.matcher(f.flightName.lowercase().replace("\\s".toRegex(), "")).matches()
                    || pattern.matcher(f.originmap.lowercase()).matches()
                    || pattern.matcher(f.origin.lowercase()).matches()
                    || pattern.matcher(f.destinationmap.lowercase()).matches()
                    || pattern.matcher(f.destination.lowercase()).matches()
                    || pattern.matcher(f.status!!.lowercase()).matches()
                    || pattern.matcher(airlineNameMasterMultilingualMap.ar!!).matches()
                    || pattern.matcher(originMap.ar!!).matches()
                    || pattern.matcher(destinationMap.ar!!).matches()
                    || pattern.matcher(statusMap.ar!!).matches()
                ) {
                    matchingFlights.add(f)
                }

            }
        }
        // A null list is replaced by an empty one so the fallback below can return it.
        if (this.flightList == null) {
            this.flightList = ArrayList()
        }
        // A query with no hits falls back to the full list, which configureSearch then shows
        // unless that list is itself empty.
        return (if (matchingFlights == null) ArrayList() else matchingFlights).ifEmpty {
            flightList!!
        }

    }

    // Opens the detail screen for a shared flight id; with no flights loaded, it only records the
    // id for showFlights to retry. If flights are loaded but the id is absent, a banner shows for
    // 3 seconds while the tab strip turns transparent, and the id stays stored, so later loads try
    // again.
    override fun shareFlight(flightId: String) {
        flightShareId = flightId
        if (null != flightList && flightList!!.isNotEmpty()) {
            val flight = flightList!!.firstOrNull {
                it.id == flightId
            }
            if (null != flight) {
                flightShareId = null
                openDetailScreen(flight)
            } else {
                landingActivity.findViewById<CustomPagetTabStrip>(R.id.pagerTab).alpha = 0f
                requireView().findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.VISIBLE

                requireView().findViewById<LinearLayout>(R.id.layoutNotification)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorError))
                requireView().findViewById<TextView>(R.id.txtMsg).text = "Not able find the share flight detail"
                requireView().findViewById<TextView>(R.id.txtMsg).setTextColor(Color.WHITE)
                requireView().findViewById<ImageView>(R.id.imgMsg).setImageResource(R.drawable.ic_alert_triangle)
                requireView().findViewById<ImageView>(R.id.imgMsg).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

                requireView().findViewById<LinearLayout>(R.id.layoutNotification).postDelayed({
                    landingActivity.findViewById<CustomPagetTabStrip>(R.id.pagerTab).alpha = 1f
                    requireView().findViewById<LinearLayout>(R.id.layoutNotification).visibility = View.GONE
                }, 3000)
            }
        }
    }

    // Passes the flight as a Serializable extra under EXTRA_TEXT and starts the detail screen for
    // a result, only when hosted by LandingActivity.
    private fun openDetailScreen(flight: Flight) {
        val intent = Intent(requireContext(), FlightDetailActivity::class.java)
        intent.putExtra(Intent.EXTRA_TEXT, flight as Serializable)
        if (context is LandingActivity) {
            startActivityForResult(
                intent,
                233
            )
        }
    }

    // Assigned in setBottomSheet; reading it earlier throws, which is why setUserVisibleHint
    // checks isInitialized.
    lateinit var saveFlightSheet: BottomSheetBehavior<ConstraintLayout>
    // Side margin of the sheet from pxFromDp for 8. onSlide scales it to zero as the sheet opens,
    // and the keyboard-closed branch reuses it for the search box.
    var horizontalMargin: Float = 0f
    // Latest filter bar height from the layout listener, 0 before the first layout.
    var filterHeight: Int = 0
    private var saveFlightAdapter: FlightAdapter? = null
    private var saveFlightSize = 0
    // Handle animation started on touch down and reversed by removeArrowAnimation.
    private var arrowValueAnimator: ValueAnimator? = null
    // Binds the behavior to the sheet layout, reacts to its states and slides, and wires the
    // remove-old button.
    private fun setBottomSheet() {
        saveFlightSheet = BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottomSheetLayout))
        // Bottom margin of the coordinator while collapsed, scaled down to zero as the sheet
        // opens.
        val bottomMargin = pxFromDp(requireContext(), 64f)

        horizontalMargin = pxFromDp(requireContext(), 8f)
        val darkColor = ContextCompat.getColor(requireContext(), R.color.colorCoolGrey)
        val lightColor = ContextCompat.getColor(requireContext(), R.color.colorBloody)
        saveFlightSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Expanded: collapse the app bar, let the overlay take taps, stop the handle
                    // animation and block pager swiping.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        requireView().findViewById<AppBarLayout>(R.id.appbarFlight).setExpanded(false)
                        requireView().findViewById<LinearLayout>(R.id.backgroundOverlay).isClickable = true
                        removeArrowAnimation()
                        landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(true)
                    }
                    // Collapsed: from now on the peek is 116 instead of the initial 146, the
                    // overlay clears, and the layout returns to its resting margins with swiping
                    // allowed again.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        removeArrowAnimation()
                        requireView().findViewById<LinearLayout>(R.id.backgroundOverlay).isClickable = false

                        peekHeightRevised = 116
                        saveFlightSheet.peekHeight = (pxFromDp(requireContext(), 116f)).toInt()

                        requireView().findViewById<LinearLayout>(R.id.backgroundOverlay).alpha = 0f
                        requireView().findViewById<ConstraintLayout>(R.id.filterLayout).translationY = 0.0f
                        setMargins(
                            requireView().findViewById<CoordinatorLayout>(R.id.coordinateLayout),
                            0,
                            0,
                            0,
                            bottomMargin.toInt()
                        )
                        landingActivity.findViewById<CustomViewPager>(R.id.viewPager).disableSwipe(false)
                    }
                }
            }

            // slideOffset runs from 0 at the peek to 1 fully open. At 0.5 the title is scaled by
            // 1.25 and blended halfway to the second colour, the coordinator and side margins are
            // halved, the overlay alpha is 0.2 and the filter bar drops half its height. Above 1
            // the sheet is forced expanded; below 0 it is sliding under its peek, which resets the
            // peek to 116 and straightens the handles.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset in 0.0..1.0) {
                    landingActivity.drawerOpen(slideOffset)
                    requireView().findViewById<TextView>(R.id.textSaveFlight).setTextColor(
                        ColorUtils.blendARGB(
                            darkColor,
                            lightColor,
                            slideOffset
                        )
                    )
                    requireView().findViewById<TextView>(R.id.textSaveFlight).scaleX = 1.0F + 0.5F * slideOffset
                    requireView().findViewById<TextView>(R.id.textSaveFlight).scaleY = 1.0F + 0.5F * slideOffset
                    setMargins(
                        requireView().findViewById<CoordinatorLayout>(R.id.coordinateLayout),
                        0,
                        0,
                        0,
                        abs(bottomMargin * (1.0f - slideOffset)).toInt()
                    )
                    setMargins(
                        requireView().findViewById<ConstraintLayout>(R.id.bottomSheetLayout),
                        abs(horizontalMargin * (1.0f - slideOffset)).toInt(),
                        0,
                        abs(horizontalMargin * (1.0f - slideOffset)).toInt(),
                        0
                    )

                    requireView().findViewById<ConstraintLayout>(R.id.filterLayout).translationY =
                        (filterHeight * slideOffset)
                    requireView().findViewById<LinearLayout>(R.id.backgroundOverlay).alpha = (0.4f * slideOffset)
                } else {
                    if (slideOffset > 1.0f) {
                        saveFlightSheet.state = BottomSheetBehavior.STATE_EXPANDED
                        requireView().findViewById<TextView>(R.id.handleRight).rotation = 0f
                        requireView().findViewById<TextView>(R.id.handleLeft).rotation = 0f
                    }
                }
                if (slideOffset < 0) {
                    peekHeightRevised = 116
                    saveFlightSheet.peekHeight = (pxFromDp(requireContext(), 116f)).toInt()
                    removeArrowAnimation()
                    requireView().findViewById<TextView>(R.id.handleRight).rotation = 0f
                    requireView().findViewById<TextView>(R.id.handleLeft).rotation = 0f

                }
            }
        })

        // Deletes from the database each saved flight with a finished status or an estimated time
        // more than ten hours ago. Each delete is its own io task; the sheet's adapter is not
        // edited here and changes only when showSaveFlight runs again.
        requireView().findViewById<Button>(R.id.btnRemoveOld).setOnClickListener {
            if (null != saveFlightAdapter && saveFlightAdapter!!.mFlightList != null && saveFlightAdapter!!.mFlightList!!.isNotEmpty()) {
                saveFlightAdapter!!.mFlightList?.forEach { flight ->
                    if ((flight.status?.lowercase() == "arrived" || flight.status?.lowercase() == "landed"
                                || flight.status?.lowercase() == "bags delivered" || flight.status?.lowercase() == "bags arriving" || flight.status?.lowercase() == "departed")
                        || (flight.estimatedTime.isNotEmpty() && flight.estimatedTime.toLong() + TimeUnit.HOURS.toMillis(10) < System.currentTimeMillis())
                    ) {
                        Single.fromCallable {
                            SharjahApp.database?.flightDao()?.deleteFlight(flight)
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe()
                    }
                }
            }
        }
    }

    // Expands the app bar with animation on request.
    override fun translateHeader() {
        try {
            requireView().findViewById<AppBarLayout>(R.id.appbarFlight).setExpanded(true, true)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    // Applies a flight update. The status text is localized and written into the matching adapter
    // row and flightList entry, the row is refreshed, and the stored copy is overwritten if the
    // flight is saved. Any exception is printed and dropped.
    override fun onChange(previous: Flight?, updated: Flight) {
        try {

            if (flightAdapter != null) {
                var i = -1
                if (null != flightAdapter!!.mFlightList) {
                    i = flightAdapter!!.mFlightList!!.indexOfFirst { it.id == updated.id }
                    if (i != -1) {
                        // Languages ar, ru and hi pick the matching field of the parsed
                        // statusMultilingual JSON, and any other language keeps the plain status.
                        // An empty or null statusMultilingual uses MultiLingualData built from the
                        // plain status instead.
                        val flightDetail: MultiLingualData = if (updated.statusMultilingual != null && updated.statusMultilingual!!
                                .isNotEmpty()
                        ) Gson().fromJson(updated.statusMultilingual, type) else MultiLingualData(updated.status!!)

                        val status = when (LocaleManager.getLanguage(requireContext())) {
                            "ar" -> flightDetail.ar
                            "ru" -> flightDetail.russsian
                            "hi" -> flightDetail.hindi
                            else -> updated.status
                        }

                        flightAdapter!!.mFlightList?.get(i)?.setChangeStatus(status)
                        updated.setChangeStatus(status)
                    }
                }

                // Refreshes the row only when the flight is in the adapter; i stays -1 otherwise.
                if (i != -1) flightAdapter!!.setItemChanged(
                    i,
                    updated
                )

                if (null != flightList) {
                    val listIndex = flightList!!.indexOfFirst { it.id == updated.id }

                    if (listIndex != -1) {
                        val flightDetail: MultiLingualData = if (updated.statusMultilingual != null && updated.statusMultilingual!!
                                .isNotEmpty()
                        ) Gson().fromJson(updated.statusMultilingual, type) else MultiLingualData(updated.status!!)

                        val status = when (LocaleManager.getLanguage(requireContext())) {
                            "ar" -> flightDetail.ar
                            "ru" -> flightDetail.russsian
                            "hi" -> flightDetail.hindi
                            else -> updated.status
                        }

                        flightList!![listIndex].setChangeStatus(status)
                        updated.setChangeStatus(status)
                    }

                    if (listIndex != -1) flightAdapter!!.setItemChanged(
                        i,
                        updated
                    )
                }
            }

            // Looks the flight up among saved flights. A hit overwrites it with the update, while
            // a miss reaches onError and nothing is stored. A null database throws at !! and lands
            // in the outer catch.
            val flightDB = SharjahApp.database?.flightDao()?.getFlightById(updated.id)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            flightDB.subscribe(object : SingleObserver<Flight> {
                override fun onSubscribe(d: Disposable) {}

                // the flight is saved, so store its new state
                override fun onSuccess(t: Flight) {
                    Single.fromCallable {
                        SharjahApp.database?.flightDao()?.updateFlight(updated)
                    }.subscribeOn(Schedulers.io()).subscribe()
                }

                override fun onError(e: Throwable) {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Ignores the message text and always shows the server error banner.
    override fun showMessage(message: String) {
        hideLoading()
        showEmptyState(getString(R.string.server_error), R.color.colorServerError)
    }


    // Also removes the shimmer placeholders.
    override fun hideLoading() {
        super.hideLoading()
        recycleViewFlight.hideShimmerAdapter()
    }

    // Arrival tab: ignored until flights exist or when it is already active. Otherwise it
    // activates, deactivates departure and filters flightList to natures IA and DA.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnArrival -> {
                if (flightList != null && flightList!!.isNotEmpty()) {
                    if (requireView().findViewById<Button>(R.id.btnArrival).isActivated) return
                    requireView().findViewById<Button>(R.id.btnArrival)
                        .setActivated(!requireView().findViewById<Button>(R.id.btnArrival).isActivated)
                    requireView().findViewById<Button>(R.id.btnDeparture)
                        .setActivated(!requireView().findViewById<Button>(R.id.btnDeparture).isActivated)
                    if (requireView().findViewById<Button>(R.id.btnArrival).isActivated) {
                        btnArrivalActive()
                        requireView().findViewById<Button>(R.id.btnDeparture).setActivated(false)
                        if (flightAdapter != null) {
                            flightAdapter!!.filter(flightList!!.filter { it.nature.equals("IA", true)
                            || it.nature.equals("DA", true) })
                        }
                    } else {
                        if (!requireView().findViewById<Button>(R.id.btnArrival).isActivated) {
                            btnDepartureActive()
                            requireView().findViewById<Button>(R.id.btnDeparture).setActivated(true)
                            if (flightAdapter != null) {

                                flightAdapter!!.filter(flightList!!.filter {  it.nature.equals("ID", true)
                                        || it.nature.equals("DD", true) })
                            }
                        }
                    }
                }
            }
            R.id.btnDeparture -> { departureFids() }
            // Clear button: it empties the field and toggles the soft input while a peek of 0
            // marks the keyboard open, which closes it. It then restores the unfiltered list and
            // scrolls to the first upcoming flight.
            R.id.imgCancel -> {
                requireView().findViewById<EditText>(R.id.etSearch).setText("")
                if (saveFlightSheet.peekHeight == 0) {
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }

                if (flightList != null && flightList!!.isNotEmpty()) {
                    if (null != flightAdapter) flightAdapter!!.filter(flightList!!)
                    val f = flightList!!.firstOrNull { it.estimatedTime.toLong() >= System.currentTimeMillis() }
                    if (null != f) {
                        recycleViewFlight.scrollToPosition(flightList!!.indexOf(f))
                    }

                }
            }

        }
    }

    // Departure counterpart of the arrival branch in onClick, which also runs after every full
    // load. It returns early when departure is already active or no flights exist; otherwise it
    // activates departure and filters to natures ID and DD.
    private fun departureFids() {
        if (flightList != null && flightList!!.isNotEmpty()) {
            if (requireView().findViewById<Button>(R.id.btnDeparture).isActivated) return
            requireView().findViewById<Button>(R.id.btnDeparture)
                .setActivated(!requireView().findViewById<Button>(R.id.btnDeparture).isActivated)
            requireView().findViewById<Button>(R.id.btnArrival).setActivated(false)
            if (requireView().findViewById<Button>(R.id.btnDeparture).isActivated) {
                btnDepartureActive()
                requireView().findViewById<Button>(R.id.btnArrival).setActivated(false)
                if (flightList != null) {
                    flightAdapter?.filter(flightList!!.filter {  it.nature.equals("ID", true)
                            || it.nature.equals("DD", true) })
                }
            } else {
                if (!requireView().findViewById<Button>(R.id.btnDeparture).isActivated) {
                    requireView().findViewById<Button>(R.id.btnArrival).setActivated(true)
                    btnArrivalActive()
                    if (flightList != null) {
                        flightAdapter?.filter(flightList!!.filter {  it.nature.equals("IA", true)
                                || it.nature.equals("DA", true) })
                    }
                }
            }
        }
    }

    // Swaps the button icons only below API 24; newer versions leave the drawables untouched.
    private fun btnDepartureActive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val arrivalLeft =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrival)
            val departureLeft =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_departure_white)
            requireView().findViewById<Button>(R.id.btnArrival)
                .setCompoundDrawablesWithIntrinsicBounds(arrivalLeft, null, null, null)
            requireView().findViewById<Button>(R.id.btnDeparture)
                .setCompoundDrawablesWithIntrinsicBounds(departureLeft, null, null, null)
        }
    }

    // Arrival counterpart: a white arrival icon and a plain departure icon, again only below API
    // 24.
    private fun btnArrivalActive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val arrivalWhite =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrival_white)
            val departureNormal = ContextCompat.getDrawable(requireContext(), R.drawable.ic_departure)
            requireView().findViewById<Button>(R.id.btnArrival)
                .setCompoundDrawablesWithIntrinsicBounds(arrivalWhite, null, null, null)
            requireView().findViewById<Button>(R.id.btnDeparture)
                .setCompoundDrawablesWithIntrinsicBounds(departureNormal, null, null, null)
        }
    }

    // Undoes the handle tilt. removeAllListeners removes only Animator listeners, not the update
    // listener, so the reversed run still moves the handles and peek back. With no animation
    // stored, a fresh one eases the handles to 0.
    private fun removeArrowAnimation() {
        if (arrowValueAnimator != null) {
            arrowValueAnimator!!.reverse()
            arrowValueAnimator!!.removeAllListeners()
            arrowValueAnimator = null
        } else {
            startArrow(0)
        }
    }


    // Animates both handles from the current rotation to the target over 150 ms, the right one by
    // the value and the left by its negative, while the peek follows as base plus value. The base
    // is the pxFromDp value for 146 when the peek currently equals exactly that, else for 116, and
    // peekHeightRevised is set to match. A target of 15 from 0 ends with the peek 15 pixels above
    // its base.
    private fun startArrow(rotation: Int): ValueAnimator {
        val height = if (saveFlightSheet.peekHeight == (CommonUtils.pxFromDp(
                requireContext(),
                146f
            )).toInt()
        ) {
            peekHeightRevised = 146
            (pxFromDp(requireContext(), 146f)).toInt()
        } else {
            peekHeightRevised = 116
            (pxFromDp(requireContext(), 116f)).toInt()
        }
        val va = ValueAnimator.ofInt(requireView().findViewById<TextView>(R.id.handleRight).rotation.toInt(), rotation)
        va.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            requireView().findViewById<TextView>(R.id.handleRight).rotation = value.toFloat()
            requireView().findViewById<TextView>(R.id.handleLeft).rotation = -(value.toFloat())
            saveFlightSheet.peekHeight = (height + value)
        }
        va.duration = 150
        va.start()
        return va
    }

}
