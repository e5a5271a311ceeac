/*
 * Runs a chat-style assistant inside a bottom-sheet dialog. The presenter starts the Jarvis
 * dialogue, conversation() turns each JSON reply into bot lines and tappable options in
 * scriptArray, and updateList() records a tapped option and asks Jarvis for the next step. The
 * last option picked decides what the text field searches: places from the map page for commands
 * starting "002" or "003", and flights from the flight page otherwise. Typing feeds a debounced
 * search whose hits fill a second list, while the send button puts up to three matches, or a
 * not-found line, into the chat. Each time the chat is shown, addHeader() adds day headers and the
 * list scrolls towards its end.
 */
package com.briraria.sia.ui.notification

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.FrameLayout
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseFragmentDialog
import com.briraria.sia.helper.NotificationItemDecoration
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.Flight
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.model.ScriptModel
import com.briraria.sia.model.ScriptResponse
import com.briraria.sia.model.ShjLocal
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.map.MapPoiAdapter
import com.briraria.sia.utils.AnimationUtils
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_notification.view.*
import org.json.JSONObject

class NotificationFragment : BaseFragmentDialog<NotificationContractor.View, NotificationPresenter>(), NotificationContractor.View {
    /**
     * Calendar.getInstance fixes this at the moment the view is created, so day labels are
     * measured against that instant and not against the current time.
     */
    private lateinit var mCalendar: Calendar
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var jarvis: Jarvis
    /**
     * Built on the first showInputLayout call and reused after that. resetChat sets it back to
     * null so that the next call builds a new one.
     */
    private var springTranslateAnimation: SpringAnimation? = null
    lateinit var scriptAdapter: ScriptAdapter
    lateinit var landingActivity: LandingActivity
    /**
     * Chat entries without day headers; addHeader builds the copy that is shown. Search matches
     * and not-found lines are inserted just before its last entry, which keeps that entry at the
     * bottom.
     */
    var scriptArray = ArrayList<ScriptModel>()
    /**
     * Snapshot of the chat without the options on offer. nlpScript copies scriptArray into it
     * before conversation appends the options, and updateList adds only the picked option, so
     * rebuilding scriptArray from it drops the options that were not chosen.
     */
    var scriptSelectedArray = ArrayList<ScriptModel>()
    private lateinit var poiAdapter: MapPoiAdapter
    private lateinit var flightSearchAdapter: FlightSearchAdapter
    /**
     * Receives only non-blank text from the search field, plus anything passed to searchText;
     * configureSearch is its only subscriber.
     */
    private val notifiSearchPublishSubject = PublishSubject.create<String>()
    /**
     * Last option passed to updateList. Its command chooses between place and flight search and
     * between "poi" and "navigate" entries. It stays null until an option is picked, and until
     * then every search goes to flights.
     */
    private var scriptModel: ScriptModel? = null
    private var searchDisposable: Disposable? = null
    override var mPresenter: NotificationPresenter = NotificationPresenter()
    /**
     * 100 dp converted to pixels. It is the item decoration's size and also the top offset
     * whenever the chat scrolls to its end.
     */
    private var offset = 0



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The app-wide Jarvis instance must already exist here, because the !! throws otherwise.
        jarvis = SharjahApp.jarvis!!

        // When the host is not a LandingActivity, landingActivity stays unset, and any search,
        // findItem or navigate call that reads it throws.
        if (context is LandingActivity) {
            landingActivity = context as LandingActivity
        }
        // Both adapters start empty; the search subscriber swaps between them according to the
        // type of the results.
        poiAdapter = MapPoiAdapter(this, ArrayList())
        flightSearchAdapter = FlightSearchAdapter(this, ArrayList())

        requireView().recyclerViewNotiSearch.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().recyclerViewNotiSearch.adapter = poiAdapter

        linearLayoutManager = LinearLayoutManager(context)
        requireView().recyclerViewNotification.layoutManager = linearLayoutManager
        scriptAdapter = ScriptAdapter(this, scriptArray)
        requireView().recyclerViewNotification.adapter = scriptAdapter


        offset = CommonUtils.pxFromDp(context, 100f).toInt()
        requireView().recyclerViewNotification.addItemDecoration(
            NotificationItemDecoration(
                offset
            )
        )

        // The stored "chat_bot_msg" flag picks the opening command: "00" when it is true and "0"
        // when it is false. The !! throws if the lookup gives null.
        val prefs = PreferenceHelper.defaultPrefs(context)
        if (prefs.get<Boolean>("chat_bot_msg")!!) {
            mPresenter.initiateNlpJarvis(jarvis, "00")
        } else {
            mPresenter.initiateNlpJarvis(jarvis, "0")
        }

        // Passing null leaves the hint as the layout sets it; the call only hides the keyboard and
        // sets up the input row's spring animation.
        showInputLayout(null)

        // findItem runs before the field is cleared because both findItem and the not-found
        // message read the typed text.
        requireView().btnSend.setOnClickListener(View.OnClickListener {
            if (requireView().etNotiSearchField.text == null || requireView().etNotiSearchField.text.length == 0) {
                Toast.makeText(
                    activity,
                    getString(R.string.error_empty_field),
                    Toast.LENGTH_LONG
                ).show()

            } else {
                findItem()
                requireView().etNotiSearchField.setText("")
            }
        })

        searchInputListener()
        configureSearch()

        val dpAsPixels = CommonUtils.pxFromDp(context, 20f)
        var closeHeight = false
        // The keyboard height is estimated as the part of the root view outside the visible window
        // frame. For example, a 2000 px root with a 1200 px visible frame gives 800, which is
        // above the 400 px threshold, so the input row rises by 20 dp after 200 ms. Any smaller
        // value puts the row back at once.
        view.viewTreeObserver.addOnGlobalLayoutListener(OnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val screenHeight = view.rootView.height
            val keypadHeight = screenHeight - (r.bottom - r.top)

            // Lift the input row while the soft keyboard is shown
            if (keypadHeight > 400) {
                requireView().inputLayout.postDelayed({
                    requireView().inputLayout.translationY = -dpAsPixels
                }, 200)
                if (closeHeight) {
                    closeHeight = false
                }
            } else {
                requireView().inputLayout.translationY = 0F
                closeHeight = true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every chat row when the fragment comes back to the foreground.
        scriptAdapter.notifyDataSetChanged()
    }


    fun close() {
        dismiss()
    }

    override fun onDestroyView() {
        // The subscription is disposed before super, so the search subscriber, which calls
        // requireView(), stops together with the view.
        searchDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // First the sheet container is made to wrap its content. Then, once the view is measured,
        // the peek height is set to the content's full height so the sheet opens showing all of
        // it, and the container's background is cleared.
        val sheetDialog = dialog
        if (sheetDialog != null) {
            val bottomSheet = sheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val params = bottomSheet.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val sheetView: View? = view
        if (sheetView != null) {
            sheetView.post {
                // This relies on the parent sitting in a CoordinatorLayout with a
                // BottomSheetBehavior; otherwise the casts throw.
                val parent = view!!.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<View>
                bottomSheetBehavior.setPeekHeight(view!!.measuredHeight)
                parent.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    private fun configureSearch() {
        // Only the last text typed within 300 ms is searched, and a repeat of the previous term is
        // skipped. The wait ends on the main thread, where search reads the pager's pages. The
        // subscription lasts until the view is destroyed.
        searchDisposable = notifiSearchPublishSubject
            .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) // <-- set wait to 300ms
            .distinctUntilChanged() // <-- ignoring subsequent calls with the same search term,
            .map { text ->
               search(text)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list ->
                if(list.isEmpty()) {
                    requireView().recyclerViewNotiSearch.visibility = View.GONE
                } else {
                    requireView().recyclerViewNotiSearch.visibility = View.VISIBLE
                }
                if (list.isNotEmpty() && list[0] is PoiDetail) {
                    if(requireView().recyclerViewNotiSearch.adapter !is MapPoiAdapter){
                        requireView().recyclerViewNotiSearch.adapter = poiAdapter
                    }
                    poiAdapter.updateList(list as ArrayList<PoiDetail>)
                } else if (list.isNotEmpty() && list[0] is Flight) {
                    if(requireView().recyclerViewNotiSearch.adapter !is FlightSearchAdapter){
                        requireView().recyclerViewNotiSearch.adapter = flightSearchAdapter
                    }
                    flightSearchAdapter.updateList(list as ArrayList<Flight>)
                }
            }
    }

    /**
     * Adds a picked place to the chat, stored as Gson JSON in the last field. A command starting
     * "002" adds a "poi" entry, "003" adds a "navigate" entry, and any other command adds nothing
     * but still refreshes the list. The !! throws if no option has been picked or its command is
     * null.
     */
    fun selectedText(poiDetail: PoiDetail) {
        requireView().etNotiSearchField.setText("")
        if(scriptModel?.command!!.startsWith("002")) {
            scriptArray.add(
                scriptArray.size - 1,
                ScriptModel(
                    0,
                    "",
                    ArrayList(),
                    "",
                    "poi",
                    false,
                    System.currentTimeMillis(),
                    null,
                    Gson().toJson(poiDetail)
                )
            )

        } else if(scriptModel?.command!!.startsWith("003")){
            scriptArray.add(
                scriptArray.size - 1,
                ScriptModel(
                    0,
                    "",
                    ArrayList(),
                    "",
                    "navigate",
                    false,
                    System.currentTimeMillis(),
                    null,
                    Gson().toJson(poiDetail)
                )
            )
        }
        scriptAdapter.updateList(addHeader(scriptArray))
        requireView().recyclerViewNotification.postDelayed({
            linearLayoutManager.scrollToPositionWithOffset(scriptArray.size, offset)
        }, 100)

        requireView().recyclerViewNotiSearch.visibility = View.GONE
        CommonUtils.hideKeyboard(activity!!, view!!)
    }

    /**
     * Adds a picked flight as a "flight" entry before the last chat entry. It then refreshes the
     * list and scrolls straight away, without the 100 ms delay the other paths use, and finally
     * hides the search results and the keyboard.
     */
    fun selectedFlight(flight: Flight) {
        requireView().etNotiSearchField.setText("")
        scriptArray.add(
            scriptArray.size-1,
            ScriptModel(
                0,
                "",
                ArrayList(),
                "",
                "flight",
                false,
                System.currentTimeMillis(),
                flight
            )
        )
        scriptAdapter.updateList(addHeader(scriptArray))
        linearLayoutManager.scrollToPositionWithOffset(scriptArray.size, offset)

        requireView().recyclerViewNotiSearch.visibility = View.GONE
        CommonUtils.hideKeyboard(activity!!, view!!)
    }

    private fun searchInputListener() {
        requireView().etNotiSearchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Blank or whitespace-only text is never sent, so emptying the field does not
                // clear the current results; the callers that add a match hide that list
                // themselves.
                if (editable.toString().trim().isNotEmpty()) {
                    searchText(editable.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(value: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Public entry into the debounced search. Callers of this method skip the blank-text check
     * that the field listener applies.
     */
    fun searchText(query: String) {
        notifiSearchPublishSubject.onNext(query)
    }

    /**
     * Returns the matching PoiDetail or Flight objects and never returns null. The query is
     * trimmed, lowercased and quoted, so regex characters match literally, and the ".*" on both
     * sides turns matches() into a contains test: "dub" matches "dubai".
     */
    private fun search(query: String): List<Any> {
        var results: List<Any>? = null
        val pattern = Pattern.compile(".*" + Pattern.quote(query.trim().lowercase()) + ".*")
        // A command starting "002" or "003" searches places from the map page, at pager index 3.
        // Anything else, or no option picked yet, searches flights from pager index 2.
        if (scriptModel?.command?.startsWith("002") == true) {
            val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
            val mapFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(3)) as MapFragment
            // This map changes the POI objects that belong to the map page itself, so the copied
            // Arabic text stays on them after the search.
            results = mapFragment.poiList.map {
                // Places without an Arabic entry fall back to the English one
                if(it.poiMultilingual?.ar == null){
                    val arPoiDetail = ShjLocal(it.poiMultilingual!!.en.locationText, it.poiMultilingual!!.en.description, it.poiMultilingual!!.en.name)
                    it.poiMultilingual = PoiMultilingual(arPoiDetail, it.poiMultilingual!!.en, arPoiDetail, arPoiDetail)
                }
                it
            }.filter {
                 // A place matches on its English or its Arabic name, case-insensitively. A null
                 // English name throws at the !!.
                 pattern.matcher(it.poiMultilingual?.en?.name!!.lowercase()).matches() || pattern.matcher(it.poiMultilingual?.ar?.name!!.lowercase()).matches()
            }
        } else if(scriptModel?.command?.startsWith("003") == true) {
            val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
            val mapFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(3)) as MapFragment
            results = mapFragment.poiList.map {
                if(it.poiMultilingual?.ar == null){
                    val arPoiDetail = ShjLocal(it.poiMultilingual!!.en.locationText, it.poiMultilingual!!.en.description, it.poiMultilingual!!.en.name)
                    it.poiMultilingual = PoiMultilingual(arPoiDetail, it.poiMultilingual!!.en, arPoiDetail, arPoiDetail)
                }
                it
            }.filter {
                pattern.matcher(it.poiMultilingual?.en?.name!!.lowercase()).matches() || pattern.matcher(it.poiMultilingual?.ar?.name!!.lowercase()).matches()
            }
        } else {
            val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
            // Flights match on their flight name, airline, origin or destination. When the flight
            // page has no list yet, the result is empty.
            val flightFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(2)) as FlightFragment
            if (flightFragment.flightList != null) {
                results = flightFragment.flightList!!.filter {
                    pattern.matcher(it.flightName.trim().lowercase()).matches()
                            || pattern.matcher(it.airlineName.lowercase()).matches()
                            || pattern.matcher(it.originmap.lowercase()).matches()
                            || pattern.matcher(it.destinationmap.lowercase()).matches()
                }
            }
            if (results == null) {
                results = emptyList()
            }

        }
        // An empty result comes back as a new ArrayList, which the subscriber treats as a signal
        // to hide the results list.
        if(results!!.isEmpty()) {
            return ArrayList()
        } else {
            return results
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser) {
            // Hides the keyboard whenever the pager reports this fragment as visible.
            CommonUtils.hideKeyboard(activity!!, view!!)
        }
    }

    /**
     * Puts up to three matches for the typed text straight into the chat, or a not-found line when
     * nothing matches. Unlike search, places are matched only on their name field here.
     */
    private fun findItem() {
        CommonUtils.hideKeyboard(activity!!, view!!)
        requireView().etNotiSearchField.text.toString()
        val pattern = Pattern.compile(".*" + Pattern.quote(requireView().etNotiSearchField.text.toString().trim().lowercase()) + ".*")
        if(scriptModel?.command?.startsWith("002") == true) {
            val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
            val mapFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(3)) as MapFragment
            // A place whose name is null throws at the !!.
            mapFragment.poiList.filter {
                pattern.matcher(it.name!!.trim().lowercase()).matches()
            }?.let {
                // Only the first three matches are added. Each one is inserted at size-1, which
                // keeps them in their original order ahead of the last entry.
                it.take(3).map { mapPoiDetail ->
                    scriptArray.add(
                        scriptArray.size-1,
                        ScriptModel(
                            0,
                            "",
                            ArrayList(),
                            "",
                            "poi",
                            false,
                            System.currentTimeMillis(),
                            null,
                            Gson().toJson(mapPoiDetail)
                        )
                    )
                }
                // When no place matches, the "places" not-found line is added instead.
                if(it.isEmpty()){
                    showNotFoundMessage(1)
                }
            }
            requireView().recyclerViewNotiSearch.visibility = View.GONE

        } else if(scriptModel?.command?.startsWith("003") == true) {
            val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
            val mapFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(3)) as MapFragment
            mapFragment.poiList.filter {
                pattern.matcher(it.name!!.trim().lowercase()).matches()
            }?.let {
                it.take(3).map { mapPoiDetail ->
                    scriptArray.add(
                        scriptArray.size-1,
                        ScriptModel(
                            0,
                            "",
                            ArrayList(),
                            "",
                            "navigate",
                            false,
                            System.currentTimeMillis(),
                            null,
                            Gson().toJson(mapPoiDetail)
                        )
                    )
                }
                if(it.isEmpty()){
                    showNotFoundMessage(1)
                }
            }
            requireView().recyclerViewNotiSearch.visibility = View.GONE

        } else {
            val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
            val flightFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(2)) as FlightFragment
            var matchingFlights = flightFragment.flightList?.filter {
                pattern.matcher(it.flightName.trim().lowercase()).matches()
                    || pattern.matcher(it.airlineName.lowercase()).matches()
                    || pattern.matcher(it.originmap.lowercase()).matches()
                    || pattern.matcher(it.destinationmap.lowercase()).matches()               }
            // Prefer flights that have not departed yet, when there are any
            if (matchingFlights != null && matchingFlights.size > 1) {
                // estimatedTime is parsed as epoch milliseconds and throws if it is not numeric.
                // For example, five matches of which two are due at or after now reduce to those
                // two; if none is upcoming, all five are kept. A single match is kept whatever its
                // time.
                val afterFilter = matchingFlights.filter {
                   it.estimatedTime.toLong() >= System.currentTimeMillis()
                }
                if (afterFilter.isNotEmpty()) {
                    matchingFlights = afterFilter
                }
            }
            matchingFlights?.take(3)?.map { flight ->
                scriptArray.add(
                    scriptArray.size-1,
                    ScriptModel(
                        0,
                        "",
                        ArrayList(),
                        "",
                        "flight",
                        false,
                        System.currentTimeMillis(),
                        flight
                    )
                )
            }
            // A missing flight list and an empty match list both add the "flights" not-found line.
            if(matchingFlights.isNullOrEmpty()){
                showNotFoundMessage()
            }
            requireView().recyclerViewNotiSearch.visibility = View.GONE
        }
        // Every branch ends here: the shown list is rebuilt with day headers, and the scroll to
        // its end is posted 100 ms later.
        scriptAdapter.updateList(addHeader(scriptArray))
        requireView().recyclerViewNotification.postDelayed({
            linearLayoutManager.scrollToPositionWithOffset(scriptArray.size, offset)
        }, 100)
    }

    /**
     * Shows the presenter's list directly, without day headers. The cast throws unless the list
     * really is an ArrayList. The scroll position comes from scriptArray's size, not from the size
     * of the list shown.
     */
    override fun showAllScript(listOfScript: List<ScriptModel>) {
        scriptAdapter.updateList(listOfScript as ArrayList<ScriptModel>)
        linearLayoutManager.scrollToPositionWithOffset(scriptArray.size, offset)
    }

    /**
     * Reads the field text, so it must run before the field is cleared. Status 1 gives the places
     * wording and any other value the flights wording. It only inserts the entry before the last
     * chat entry and leaves refreshing the list to the caller.
     */
    private fun showNotFoundMessage(status: Int = 0){
        val displayText = if(status == 1) "Sorry, we don't have any places matching \"${requireView().etNotiSearchField.text}\"* at this time." else "Sorry, we don't have any flights matching \"${requireView().etNotiSearchField.text}\"* at this time."
        val scriptList: ArrayList<String> = ArrayList()
        scriptList.add(displayText)
        scriptArray.add(
            scriptArray.size - 1,
            ScriptModel(
                0,
                displayText,
                scriptList,
                "",
                "nlp",
                false,
                System.currentTimeMillis()
            )
        )
    }


    /**
     * nlpScript first appends the reply's bot lines and takes the snapshot. This method then
     * appends one "user" entry per offered option, carrying its command, providesresult flag and
     * result. Because these come after the snapshot, the next updateList drops the ones not
     * picked.
     */
    override fun conversation(jsonObject: JSONObject) {
        nlpScript(jsonObject).text.map {
            val scriptList: ArrayList<String> = ArrayList()
            scriptList.add(it.text)

            scriptArray.add(
                ScriptModel(
                    0, it.text, scriptList, it.command, "user", it.providesresult, System.currentTimeMillis(), null, null, it.result
                )
            )
        }
        scriptAdapter.updateList(addHeader(scriptArray))
        requireView().recyclerViewNotification.postDelayed({
            linearLayoutManager.scrollToPositionWithOffset(scriptArray.size, offset)
        }, 100)
    }

    /**
     * Labels a time relative to mCalendar at day granularity, using abbreviated forms such as
     * "Yesterday".
     */
    private fun getRelativeDay(time: Long): String {
        return DateUtils.getRelativeTimeSpanString(
            time,
            mCalendar.timeInMillis,
            DateUtils.DAY_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_ALL
        ).toString()
    }

    /**
     * Returns a new list and leaves the input unchanged. For entries labelled [Yesterday, Today,
     * Today], a header goes in at 0 and another at 1 + 1 = 2, giving [H(Yesterday), e0, H(Today),
     * e1, e2]. A header is added only when the label differs from the previous entry's, so days
     * out of order repeat their headers.
     */
    private fun addHeader(scripts: List<ScriptModel>): ArrayList<ScriptModel> {
        val finalScriptList: ArrayList<ScriptModel> = ArrayList()
        finalScriptList.addAll(scripts)

        var dayHeading = ""
        var headerCount = 0
        scripts.map {
            val dayName = getRelativeDay(it.time)
            // indexOf returns the position of the first equal element, and headerCount shifts that
            // position past the headers already inserted.
            val position = scripts.indexOf(it)

            // Insert a day header before the first entry of each day
            if(dayHeading != dayName) {
                dayHeading = dayName
                // Each header carries the day label as its text, a key made from the entry's
                // command plus "index" and the position, type "header", and the current time.
                finalScriptList.add(position + headerCount, ScriptModel(0, dayHeading, ArrayList(), it.command+"index"+position.toString(), "header", false, System.currentTimeMillis()))
                headerCount++
            }

        }
        return finalScriptList
    }

    /**
     * Gson parses the reply's JSON text into a ScriptResponse, and each scripttext line becomes an
     * "nlp" entry at the end of scriptArray.
     */
    private fun nlpScript(jsonObject: JSONObject): ScriptResponse {
        val listType = object : TypeToken<ScriptResponse?>() {}.type
        val nlpScriptResponse: ScriptResponse = Gson().fromJson(jsonObject.toString(), listType)
        for (script in nlpScriptResponse.scripttext) {
            val scriptList: ArrayList<String> = ArrayList()
            scriptList.add(script)
            scriptArray.add(
                ScriptModel(
                    0,
                    script,
                    scriptList,
                    "",
                    "nlp",
                    false,
                    System.currentTimeMillis()
                )
            )
        }
        // The snapshot is taken after the bot lines are added but before conversation appends the
        // options, which is what lets updateList drop unpicked options later.
        scriptSelectedArray.clear()
        scriptSelectedArray.addAll(scriptArray)

        return nlpScriptResponse
    }

    fun showInputLayout(scriptModel: ScriptModel?) {
        scriptModel?.let {
            // Command "0030" sets a fixed place-name hint; any other option shows its own text as
            // the hint.
            if(it.command == "0030") {
                requireView().etNotiSearchField.hint = "Enter place name"
            }else{
                requireView().etNotiSearchField.hint = it.text
            }
        }
        CommonUtils.hideKeyboard(activity!!, view!!)
        if(springTranslateAnimation == null) {
            // The first call builds the spring on the input row's Y translation, using 96 dp from
            // AnimationUtils; later calls spring the row back to 0.
            springTranslateAnimation = AnimationUtils.springAnimation(requireView().inputLayout, DynamicAnimation.TRANSLATION_Y, 0f, CommonUtils.pxFromDp(context, 96f))
        } else {
            springTranslateAnimation?.animateToFinalPosition(0f)
        }
    }

    /**
     * Remembers the picked option, rebuilds the chat from the snapshot plus this option, then asks
     * Jarvis for the command's reply. fetchCommand must run before jarvis.conversation is read.
     */
    fun updateList(scriptModel: ScriptModel) {
        this.scriptModel = scriptModel
        scriptSelectedArray.add(scriptModel)
        scriptArray.clear()
        scriptArray.addAll(scriptSelectedArray)

        jarvis.fetchCommand(scriptModel.command)
        conversation(jarvis.conversation)
    }

    /**
     * Clears both lists and restarts with "00" whatever the preference says. It drops the spring
     * animation so that showInputLayout builds a fresh one.
     */
    fun resetChat(){
        scriptSelectedArray.clear()
        scriptArray.clear()
        mPresenter.initiateNlpJarvis(jarvis, "00")

        if(springTranslateAnimation != null) {
            springTranslateAnimation = null
        }
        showInputLayout(null)
    }

    /**
     * Shows the place on the map page, then switches the pager to that page.
     */
    fun navigate(poiDetail: PoiDetail) {
        val viewPager = landingActivity.findViewById<CustomViewPager>(R.id.viewPager)
        val mapFragment = viewPager.adapter?.instantiateItem(viewPager, landingActivity.landingPage(3)) as MapFragment
        mapFragment.preview(poiDetail)
        landingActivity.findViewById<CustomViewPager>(R.id.viewPager).currentItem = landingActivity.landingPage(3)
    }
}
