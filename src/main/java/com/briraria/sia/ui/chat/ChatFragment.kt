/*
 * Runs a chat assistant inside a bottom sheet dialog. Typed or spoken text becomes a user row in
 * chatList and, unless a number is awaited, goes to the presenter's getIntent together with the
 * previous message. Replies reach intentClass, which adds them as rows and, for flight and POI
 * intents, searches the lists held by the FlightFragment and MapFragment pages of the
 * LandingActivity host's pager. Quick replies are labels whose action is looked up in
 * intelligencePath, a map from label to a pair of text or id and a code; quickReplyAction and
 * navigate act on that code by searching, prompting for a number, opening a dialog or switching
 * pager tab. searchUserInput and poiDetailList carry state from one turn to the next, and a single
 * SpeechRecognizer lives from onViewCreated to onDestroyView.
 */
package com.briraria.sia.ui.chat

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mapbox.mapboxsdk.geometry.LatLng
import com.briraria.sia.R
import com.briraria.sia.base.BaseFragmentDialog
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.model.Flight
import com.briraria.sia.model.NlpChatModel
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.profile.prohibited.ProhibitedDialog
import com.briraria.sia.ui.profile.transportation.ParkingRateDialog
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.CustomViewPager
import com.briraria.sia.views.RecognitionProgressView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Only the microphone permission; the voice button checks this whole array and requests it if any
 * entry is missing.
 */
var PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)

class ChatFragment : BaseFragmentDialog<ChatContractor.View, ChatPresenter>(), ChatContractor.View, RecognitionListener {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var chatAdapter: ChatListAdapter
    private lateinit var pref: SharedPreferences
    // The one list of chat rows, in display order. Rows are only ever appended, and this same
    // instance is resubmitted to chatAdapter after each turn.
    private val chatList: ArrayList<NlpChatModel> = arrayListOf()
    // Receives every non-blank text from the input field through searchText and feeds the pipeline
    // built in configureSearch.
    private val searchPublishSubject = PublishSubject.create<String>()
    // When true, searchPoi orders its results by distance from the map's current location.
    private var isInGeofence = false
    // Last text the user sent or picked. It goes to getIntent as context, and onResults uses it to
    // drop a voice result that repeats it.
    var previousIntent = ""

    private val REQUEST_RECORD_PERMISSION = 100
    private lateinit var speechIntent: Intent
    lateinit var speechRecognizer : SpeechRecognizer
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var landingActivity: LandingActivity
    // Quick reply label mapped to a pair of text or POI id and an action code. Code 3000 opens a
    // POI by id, 3001 searches the label, 3002 asks for a number, and any other code goes to
    // navigate.
    private var intelligencePath = HashMap<String, Pair<String,Int>>()
    // Search results not yet shown as rows. addQuickReply offers their names, and moreList shows
    // them three at a time.
    private var poiDetailList:List<PoiDetail>?=null
    // Non-empty only after a 3002 quick reply. It holds that label, and the next typed or spoken
    // input is read as the number for it.
    private var searchUserInput = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pref = PreferenceHelper.defaultPrefs(requireContext())
        // Read once per view, so a change to the "geo fence" preference made while the sheet is
        // open is not picked up.
        isInGeofence = pref.getBoolean("geo fence", false)

        // The chat list is sized to the full screen height minus CommonUtils.pxFromDp of 150, and
        // it does not depend on the sheet's own size.
        val height = Resources.getSystem().displayMetrics.heightPixels.toFloat() - CommonUtils.pxFromDp(requireContext(), 150f)
        val layoutParams =requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).layoutParams
        layoutParams.height = height.toInt()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).layoutParams = layoutParams
        // landingActivity is set only for a LandingActivity host. preview, searchPoi,
        // searchedFlightList, quickReplyAction and navigate all need it to be set.
        if (context is LandingActivity)
            landingActivity = requireContext() as LandingActivity
        // The presenter's map is the starting point; intentClass and addQuickReply add labels to
        // it as results come in.
        intelligencePath = mPresenter.navigationIntelligence()
        // The fragment itself is handed to the progress view as its recognition listener, so the
        // on… callbacks below belong to this one recognizer.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        val recogProgView = requireView().findViewById<RecognitionProgressView>(R.id.recogProgView)
        recogProgView.setSpeechRecognizer(speechRecognizer)
        recogProgView.setRecognitionListener(this)
        recogProgView.setBarMaxHeightsInDp(intArrayOf(21, 12, 8, 8))
        recogProgView.setCircleRadiusInDp(6)
        recogProgView.setSpacingInDp(8)
        recogProgView.setSingleColor(ContextCompat.getColor(requireContext(),R.color.colorBloody))
        recogProgView.setIdleStateAmplitudeInDp(2)
        recogProgView.play()
        // Free-form speech with partial results on and a single final result; onPartialResults and
        // onResults read only those strings.
        speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity?.packageName)
        }
        searchInputListener()
        configureSearch()

        // The listening indicator starts hidden; showLoading brings it back for each request.
        hideLoading()
        // Initial rows are added before the adapter gets chatList, so the first submit shows them.
        chatList.addAll(mPresenter.initialMessages())
        chatAdapter = ChatListAdapter(this)
        linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).layoutManager= linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).adapter = chatAdapter
        chatAdapter.submitList(chatList)
        quickReply(mPresenter.initialQuickReply())
        // Sends the typed text. Blank input only shows a toast and changes no state.
        requireView().findViewById<AppCompatImageView>(R.id.btnSend).setOnClickListener {
            val editable = requireView().findViewById<EditText>(R.id.etNotiSearchField).text
            if (editable.isNullOrEmpty().not()) {
                val chatModel = NlpChatModel("user", editable?.trim().toString(), "user", null, null)
                chatList.add(chatModel)
                // A pending searchUserInput means the last bot row asked for a number, so the text
                // is searched locally and the presenter is not called.
                if(searchUserInput.isNotEmpty()){
                    val number = editable?.toString()?.trim()?.toIntOrNull()
                    if(number!=null){
                        // Example: searchUserInput "Baggage belt" with input "7" builds "Baggage
                        // belt 7". For "Departure Gate", or any other label, the query is "gate
                        // 7".
                        when(searchUserInput.toLowerCase(Locale.ROOT)){
                            "baggage belt", "checkin counter"->{
                                addPoiToChat("$searchUserInput $number")
                            }
                            else->{
                                addPoiToChat("gate $number")
                            }
                        }
                    }else{
                        // Non-numeric text is searched as typed, trimmed.
                        addPoiToChat("${editable?.trim().toString()}")
                    }
                    // Cleared here, so only one answer is used per prompt.
                    searchUserInput = ""
                }
                else{
                    hideQuickReply()
                    showLoading()
                    // showLoading sets the "Listening" label, so typed input hides it again and
                    // leaves only the progress bars.
                    requireView().findViewById<TextView>(R.id.recogText).visibility = View.GONE
                    mPresenter.getIntent(previousIntent.trim(), editable?.trim().toString())
                }
                chatAdapter.submitList(chatList)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).scrollToPosition(chatList.size-1)
                // Read from the field before it is cleared; unlike the row text, this value is not
                // trimmed.
                previousIntent = requireView().findViewById<EditText>(R.id.etNotiSearchField).text.toString()
                requireView().findViewById<EditText>(R.id.etNotiSearchField).setText("")
            } else {
                Toast.makeText(requireActivity(), getString(R.string.error_empty_field), Toast.LENGTH_LONG).show()
            }
        }
        // Voice input. Loading is shown before the permission check, so the indicator also appears
        // when the permission has to be asked first.
        requireView().findViewById<AppCompatImageView>(R.id.btnVoice).setOnClickListener {
            hideQuickReply()
            showLoading()

            if (hasPermissions(PERMISSIONS)) {
                // Any session still running is stopped, and a new one starts 100 ms later on the
                // progress view's handler.
                speechRecognizer.stopListening()
                requireView().findViewById<RecognitionProgressView>(R.id.recogProgView).postDelayed({
                    speechRecognizer.startListening(speechIntent)
                }, 100)
            } else {
                // On a grant, onRequestPermissionsResult starts listening, so the user does not
                // need to tap again.
                requestPermissions(
                    PERMISSIONS,
                    REQUEST_RECORD_PERMISSION
                )
            }
        }
    }

    // Closes the chat first and then asks the host to show the POI on its map.
    fun preview(poiDetail: PoiDetail){
        dismiss()
        landingActivity.showMap(poiDetail)
    }

    // Created with the fragment itself, not injected.
    override var mPresenter: ChatPresenter = ChatPresenter()


    // Hides and stops the progress bars and hides the recognised-text label, after the base
    // class's own handling.
    override fun hideLoading() {
        super.hideLoading()
        requireView().findViewById<RecognitionProgressView>(R.id.recogProgView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.recogText).visibility = View.GONE
        requireView().findViewById<RecognitionProgressView>(R.id.recogProgView).stop()
     }

    // The label always reads "Listening", including when the request comes from typed text.
    override fun showLoading() {
        super.showLoading()
        requireView().findViewById<RecognitionProgressView>(R.id.recogProgView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.recogText).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.recogText).text = "Listening"
        requireView().findViewById<RecognitionProgressView>(R.id.recogProgView).play()

    }

    // response[0] is always added and must exist. A single-element response adds only that row,
    // with no quick replies.
    override fun intentClass(response: List<NlpChatModel>) {
        hideLoading()

        chatList.add(response[0])
        if(response.size>1){
            // The row is already in chatList; changing this same object changes the background of
            // the row just added.
            response[0].nlpBg = R.drawable.nlp_script_secondry
            // The first model with entities picks the branch. Without one, the reply's other
            // messages and quick replies are shown as they are.
            val model = response.find { it.entities!=null }
            val poi = model?.entities
            if (model == null || poi == null) {
                quickReply(response)
                chatList.addAll(response.drop(1).filter { it.msg.isNullOrBlank()!= true })
            } else {
                when(model.intent.toLowerCase()){
                    "flight", "pinflight"->{
                        // Flight numbers are used if present, otherwise GPE terms. An empty list
                        // falls back to POIS, and only the first term is searched.
                        var flight = (poi.FNUM as ArrayList<String>?) ?: poi.GPE as ArrayList<String>
                        if(flight.isNullOrEmpty())
                            poi.POIS?.let { flight = it }
                        val searchedFlightList = searchedFlightList(flight[0])
                        if(searchedFlightList!=null&& searchedFlightList?.isNotEmpty() == true){
                            val chatModel = NlpChatModel("nlp", "Here is what I found", "nlp", null, null, nlpBg = R.drawable.nlp_script_secondry)
                            chatList.add(chatModel)
                            // Searches again with the same value. If that finds nothing, the first
                            // search's results are used.
                            val flightList = searchedFlightList(flight[0])
                            // The reply model itself becomes the flight row, with searchedItem set
                            // to the first match.
                            model.component = "flight"
                            model.searchedItem = (flightList ?: searchedFlightList)[0]
                            chatList.add(model)
                        }else{
                            val chatModel = NlpChatModel("nlp", "Sorry I could not find any \"${flight[0]}\" flight", "nlp", null, null)
                            chatList.add(chatModel)
                        }
                    }
                    "poi" -> {
                        // Only the first POI term is searched; see searchPoi for matching and
                        // ordering.
                        val searchedPoiList = searchPoi(poi.POIS!![0])
                        if(searchedPoiList.isNotEmpty()){
                            // Example: 5 results keep 4 in poiDetailList, and the general words
                            // below turn into quick-reply categories. With 1 or 2 results, all are
                            // shown as rows.
                            if(searchedPoiList.size>2){
                                poiDetailList = searchedPoiList.drop(1)
                                // For these general words the user picks a category. Labels
                                // needing a number get 3002, and all others get 3001 and are
                                // searched directly.
                                when(poi.POIS!![0].toLowerCase()){
                                    "toilet"->{
                                        addNlpScript("Are you looking for", R.drawable.nlp_script)
                                        mPresenter.getToiletList().forEach {
                                            // The empty first value means quickReplyAction adds no
                                            // bot row before acting.
                                            intelligencePath[it] = Pair("",3001)
                                        }
                                        quickReply(mPresenter.addQuickReply(mPresenter.getToiletList()))
                                    }
                                    "baggage"->{
                                        addNlpScript("Are you looking for", R.drawable.nlp_script)
                                        mPresenter.getBaggageList().forEach {
                                            if(it.toLowerCase() == "Baggage belt".toLowerCase())
                                                intelligencePath[it] = Pair("",3002)
                                            else
                                                intelligencePath[it] = Pair("",3001)
                                        }
                                        quickReply(mPresenter.addQuickReply(mPresenter.getBaggageList()))
                                    }
                                    "gate"->{
                                        addNlpScript("Are you looking for", R.drawable.nlp_script)
                                        mPresenter.getGateList().forEach {
                                            if(it.toLowerCase() == "Departure Gate".toLowerCase())
                                                intelligencePath[it] = Pair("",3002)
                                            else
                                                intelligencePath[it] = Pair("",3001)
                                        }
                                        quickReply(mPresenter.addQuickReply(mPresenter.getGateList()))
                                    }
                                    "counter"->{
                                        addNlpScript("Are you looking for", R.drawable.nlp_script)
                                        mPresenter.getCheckInList().forEach {
                                            if(it.toLowerCase() == "Checkin counter".toLowerCase())
                                                intelligencePath[it] = Pair("",3002)
                                            else
                                                intelligencePath[it] = Pair("",3001)
                                        }
                                        quickReply(mPresenter.addQuickReply(mPresenter.getCheckInList()))
                                    }
                                    else->{
                                        // For any other word the best match is shown as a row, and
                                        // the other results become quick replies through
                                        // addQuickReply.
                                        addNlpScript("Is this what you are looking for?", R.drawable.nlp_script)

                                        val remodel = model.copy("poi", model.msg, model.intent, poi, poi = searchedPoiList[0])
                                        chatList.add(remodel)
                                        addNlpScript("Would you like to explore further?", R.drawable.nlp_script)
                                        addQuickReply(searchedPoiList[0])
                                    }
                                }
                            }else{
                                // Up to two results are all shown, in searchPoi's order, and
                                // poiDetailList is left as it was.
                                addNlpScript("Here is what I found")
                                searchedPoiList.forEach {
                                    val remodel = model.copy("poi", model.msg, model.intent, poi, poi = it)
                                    chatList.add(remodel)
                                }
                            }
                        }else{
                            addNlpScript("Sorry I could not find ${poi.POIS!![0]}", R.drawable.nlp_script)
                        }

                    }
                    else->{
                        // Other intents with entities are shown like replies without entities.
                        quickReply(response)
                        response[0].nlpBg = R.drawable.nlp_script_secondry
                        chatList.addAll(response.drop(1).filter { it.msg.isNullOrBlank()!= true })
                    }
                }
            }
        }
        // Every path ends here, so rows added above appear in one update, scrolled to the last
        // row.
        chatAdapter.submitList(chatList)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).scrollToPosition(chatList.size-1)
    }

    // Finds POIs whose lowercased English name matches the query, adds keyword matches after them,
    // and in a geofence sorts by distance. Example: "gate 5" matches "gate 5" and "gate 51". For
    // "Male Toilet" the \b form keeps "female toilet" out, because "male" there follows "e" with
    // no word boundary.
    private fun searchPoi(searchQuery:String):List<PoiDetail>{
        // The query is matched literally inside the pattern
        val regex = if(searchQuery.equals("Male Toilets",true)||searchQuery.equals("Male Toilet",true))
            ("(?i).*?\\b" + Pattern.quote(searchQuery.trim().toLowerCase()) + "\\b.*?").toRegex()
        else(".*" + Pattern.quote(searchQuery.trim().toLowerCase()) + ".*").toRegex()
        // The Regex is used only for its text. The ".*" form has no (?i), so it relies on both the
        // query and the name being lowercased.
        val pattern = Pattern.compile(regex.toString())

        // Takes the pager page at landingPage(3) from its adapter. The cast needs that page to be
        // a MapFragment.
        val mapFragment = (landingActivity.findViewById<CustomViewPager>(R.id.viewPager).adapter?.instantiateItem(landingActivity.findViewById<CustomViewPager>(R.id.viewPager), landingActivity.landingPage(3)) as MapFragment)
        // Every POI must have an English name, or the !! throws.
        var list = mapFragment.poiList.filter { pattern.matcher(it.poiMultilingual?.en?.name!!.trim().toLowerCase()).matches() }
        // With no name match, keywords are searched with the query as given, not lowercased.
        list = if (list!=null && list?.isNullOrEmpty()==true){
            mapFragment.poiList.filter { it.keywords!!.contains(searchQuery) }
        }else{
            val matches = list.toMutableList()
            // Keyword hits come after name hits. minus leaves out POIs already found by name, so
            // none appears twice.
            val keywordMatches = mapFragment.poiList.minus(list).filter { it.keywords!!.contains(searchQuery) }
            matches.addAll(keywordMatches)
            matches
        }
        // Example: on floor 2, a POI on floor 2 gets its distance in metres from the current
        // location, while one on floor 3 gets 999999.0 and sorts after every same-floor result.
        if (isInGeofence) {
            if(list!=null && list!!.isNotEmpty()){
                list.forEach {
                    it.distance = if(it.levelid==mapFragment.iaLocation?.floorLevel.toString()){
                        val center = LatLng(mapFragment.iaLocation!!.latitude,mapFragment.iaLocation!!.longitude)
                        center.distanceTo(LatLng(it.lat!!,it.lng!!))
                    }else{
                        999999.0
                    }
                }
                list = list.sortedBy { it.distance }
            }
        }
        return list!!
    }

    // Offers other results as quick replies, skipping the shown POI by name. Each added name is
    // registered with its id and code 3000, so tapping it opens that POI.
    private fun addQuickReply(poiDetail: PoiDetail) {
        val sublist = poiDetailList?.filter { it.poiMultilingual?.en?.name != poiDetail.poiMultilingual?.en?.name }
        sublist?.let {
            // The presenter's list comes first, and names already in it are skipped.
            val showMoreList = mPresenter.getShowMoreList().toMutableList()
            for (item in sublist) {
                if (showMoreList.contains(item.poiMultilingual?.en?.name))
                    continue
                showMoreList.add(item.poiMultilingual?.en?.name!!)
                intelligencePath[item.poiMultilingual?.en?.name!!] = Pair(item.id,3000)
                // The loop stops once the list has more than four entries. For example, if it
                // starts with one entry, at most four names are added.
                if (showMoreList.size > 4)
                    break
            }
            // Shuffled, so the order of the choices changes between calls.
            quickReply(mPresenter.addQuickReply(showMoreList.shuffled().toTypedArray()))
        }
    }



    // Adds a bot row. Without a background argument it uses the secondary script style.
    private fun addNlpScript(text: String, secNlpBg: Int = R.drawable.nlp_script_secondry){
        val chatModel = NlpChatModel("nlp", text, "nlp", null, null, nlpBg = secNlpBg)
        chatList.add(chatModel)
    }

    // Only the first model with component "quick_reply" is used. A missing or empty component_data
    // leaves the quick reply panel unchanged.
    private fun quickReply(response: List<NlpChatModel>) {
        response.find { it.component == "quick_reply" }?.let { chatModel ->
            chatModel.component_data?.let {
                if (it.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewQuickReply).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewQuickReply).layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewQuickReply).adapter =
                        QuickReplyAdapter(this@ChatFragment, it)
                }
            }
        }
    }

    // Acts on a tapped quick reply by its intelligencePath code. In every case the label becomes
    // previousIntent.
    fun quickReplyAction(text: String) {
        hideQuickReply()
        intelligencePath[text]?.let { path->
            if(path.first.isNotEmpty() && path.second!=3000){
                addNlpScript(path.first)
                chatAdapter.submitList(chatList)
            }
            when(path.second){
                // Finds the POI by id on the map page. A missing id gives null, and navigate then
                // opens nothing.
                3000->{
                    val mapFragment =  landingActivity.findViewById<CustomViewPager>(R.id.viewPager).adapter?.instantiateItem(landingActivity.findViewById<CustomViewPager>(R.id.viewPager), landingActivity.landingPage(3)) as MapFragment
                    val poiDetail = mapFragment.poiList.find { it.id == path.first }
                    navigate(path.second,poiDetail)
                }
                // The label is echoed as a user row and searched directly.
                3001->{
                    val chatModel = NlpChatModel("user", text, "user", null, null)
                    chatList.add(chatModel)
                    addPoiToChat(text)
                    chatAdapter.submitList(chatList)
                }
                // The label is echoed and the bot asks for a number. The answer is handled in the
                // send button handler or onResults.
                3002->{
                    val chatModel = NlpChatModel("user", text, "user", null, null)
                    chatList.add(chatModel)

                    // Any label other than these two, "Departure Gate" included, gets the gate
                    // prompt; this matches the "gate N" query built later.
                    when(text.toLowerCase()){
                        "baggage belt"->{
                            addNlpScript("Please provide Baggage belt Number", R.drawable.nlp_script)
                        }
                        "checkin counter"->{
                            addNlpScript("Please provide Check in counter Number", R.drawable.nlp_script)
                        }
                        else->{
                            addNlpScript("Please provide Gate Number", R.drawable.nlp_script)
                        }
                    }
                    searchUserInput = text
                    chatAdapter.submitList(chatList)
                }
                else -> navigate(path.second)
            }
        } ?: run {
            // A label with no entry is sent to the presenter like typed text.
            val chatModel = NlpChatModel("user", text, "user", null, null)
            chatList.add(chatModel)
            mPresenter.getIntent(previousIntent.trim(), text)
        }
        previousIntent = text
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).scrollToPosition(chatList.size - 1)
    }

    private fun addPoiToChat(query:String){
        val searchPoi = searchPoi(query)
        if (searchPoi.isEmpty()) {
            addNlpScript("Sorry I could not find $query", R.drawable.nlp_script)
        } else {
            addNlpScript("Here is what I found")
            searchPoi.forEach {
                val nlpChatModel = NlpChatModel("poi", "", "poi", null, null, poi = it)
                chatList.add(nlpChatModel)
            }
        }
    }

    // Used before each new request so old choices cannot be tapped while a reply is pending.
    private fun hideQuickReply() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerViewQuickReply).isShown) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewQuickReply).visibility = View.GONE
        }
    }

    // Returns flights whose name, airline, origin or destination contains the query, ignoring
    // case, or null when the flight page has no list. Example: "12" matches a flight named
    // "XY123".
    private fun searchedFlightList(query: String):List<Flight>?{
        // The query is matched literally inside the pattern
        val regex = (".*" + Pattern.quote(query.trim().lowercase(Locale.ROOT)) + ".*").toRegex()
        val pattern = Pattern.compile(regex.toString())
        // Takes the page at landingPage(2) from the pager adapter. The cast needs that page to be
        // a FlightFragment.
        val flightFragment = (landingActivity.findViewById<CustomViewPager>(R.id.viewPager).adapter?.instantiateItem(landingActivity.findViewById<CustomViewPager>(R.id.viewPager), landingActivity.landingPage(2)) as FlightFragment)
        val list = flightFragment.flightList?.filter {
            pattern.matcher(it.flightName.trim().lowercase(Locale.ROOT)).matches()
                    || pattern.matcher(it.airlineName.lowercase(Locale.ROOT)).matches()
                || pattern.matcher(it.originmap.lowercase(Locale.ROOT)).matches()
                || pattern.matcher(it.destinationmap.lowercase(Locale.ROOT)).matches()
        }
        return list
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Starts listening when the first permission result is granted, whatever the request code.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            speechRecognizer.startListening(speechIntent)
        }
    }

    /**
     * Codes below 4 are pager pages, in English order. The tab switches after 300 ms and the chat
     * is dismissed. Larger codes keep the chat open and are handled by the when below. The delayed
     * call is posted for every code but does nothing for those.
     */
    private fun navigate(page: Int=0, poiDetail: PoiDetail?=null){
        landingActivity.findViewById<CustomViewPager>(R.id.viewPager).postDelayed({
            if (page<4){
                landingActivity.findViewById<CustomViewPager>(R.id.viewPager).currentItem = landingActivity.landingPage(page)
                dismiss()
            }
        },300)

        // 3000 needs a poiDetail. 10000 and 10001 open bottom sheets, and 1000 shows the next
        // results in the chat.
        when(page){
            3000->{
                if(poiDetail!=null){
                    // Shown on the parent's manager with this fragment passed in, alongside the
                    // chat rather than inside it.
                    PoiDetailDialog.newInstance(this, poiDetail, 0).show(parentFragmentManager,"PoiDetailDialog")
                }

            }
            10000->{
                // Bottom sheets use childFragmentManager, so they belong to this chat fragment.
                showDialogBottomSheet(ParkingRateDialog())
            }
            10001->{
                val title = getString(R.string.prohibited)
                showDialogBottomSheet(ProhibitedDialog.newInstance(title))
            }
            1000->{
                moreList()
            }
        }
    }

    // Shows up to three more stored results. Example: with 5 stored, 3 are shown and 2 are kept;
    // when none would be left, poiDetailList becomes null.
    private fun moreList(){
        val sublist = poiDetailList?.take(3)

        addNlpScript("Here is what I found.", R.drawable.nlp_script)

        sublist?.forEach {
            val nlpChatModel = NlpChatModel("poi", "", "poi", null, null, poi = it)
            chatList.add(nlpChatModel)
        }
        sublist?.let { sub->
            val filterList = poiDetailList?.minus(sub)
            if(filterList!=null){
                if(filterList.isNullOrEmpty()){
                    poiDetailList = null
                }else{
                    // Runs before poiDetailList is narrowed, so the quick replies come from the
                    // list as it was before these three were removed, minus the first one shown.
                    addQuickReply(sub.get(0))
                    addNlpScript("Would you like to explore further?", R.drawable.nlp_script)
                    poiDetailList = filterList
                }

            }
        }


        chatAdapter.submitList(chatList)
    }

    private fun showDialogBottomSheet(bottomSheet: BottomSheetDialogFragment) {
        bottomSheet.show(childFragmentManager, bottomSheet.tag)
    }


    // Texts arriving within 300 ms of each other collapse into the last one, and a text equal to
    // the previous one is dropped.
    private fun configureSearch() {
        searchPublishSubject.debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .map { search(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { results ->
                results.isEmpty()
            }
    }

    private fun hasPermissions(permissions: Array<String>): Boolean {
        // Below Android M, permissions are granted at install time, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    // Called from the text watcher with each non-blank edit.
    fun searchText(query: String) {

        searchPublishSubject.onNext(query)
    }

    private fun search(query: String): List<Any> {
        return emptyList()
    }

    // Any message from the base also ends the loading state.
    override fun showMessage(message: String) {
        super.showMessage(message)
        hideLoading()
    }
    // Builds the fragment with both strings in its arguments; onCreate copies them into param1 and
    // param2.
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChatFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    // Lets the sheet wrap its content, then, once laid out, sets the peek height to the view's
    // measured height so the sheet opens fully, on a transparent background.
    override fun onStart() {
        super.onStart()
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
            it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Posted so measuredHeight is read after layout; before that it can be zero.
        view?.post {
            val parent =  requireView().parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = requireView().measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    // Shows the send button for non-blank text and the voice button otherwise, and passes
    // non-blank text to searchText.
    private fun searchInputListener() {
        requireView().findViewById<EditText>(R.id.etNotiSearchField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().trim().isNotEmpty()) {
                    requireView().findViewById<AppCompatImageView>(R.id.btnSend).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.btnVoice).visibility = View.GONE
                    (if (s.isNullOrEmpty()) "" else s.toString())?.let { searchText(it) }
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.btnSend).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.btnVoice).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
    }


    override fun onReadyForSpeech(params: Bundle?) {

    }

    override fun onRmsChanged(rmsdB: Float) {
    }
    
    // Shows the latest partial text under the indicator; nothing is added to chatList until
    // onResults.
    override fun onPartialResults(partialResults: Bundle?) {
        val data = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        data?.let {
            val chunkText = it[it.size-1]
            requireView().findViewById<TextView>(R.id.recogText).text = chunkText
        }
    }

    override fun onBufferReceived(buffer: ByteArray?) {

    }
    
    override fun onEvent(eventType: Int, params: Bundle?) {

    }
    
    override fun onEndOfSpeech() {

    }

    override fun onBeginningOfSpeech() {

    }

    // Any error only ends the listening state, and no chat row is added.
    override fun onError(error: Int) {
        getErrorText(error)
        hideLoading()
    }
    
    // Handles a final voice result in the same way the send button handles typed text.
    override fun onResults(results: Bundle?) {
        hideLoading()
        val data = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        data?.let {
            if(it.isNotEmpty()){
                // A result equal to the last sent text is ignored, so saying the same phrase twice
                // in a row sends nothing the second time.
                if(previousIntent.trim() == it[0].trim())
                    return
                val chatModel = NlpChatModel("user", it[0], "user", null, null)
                chatList.add(chatModel)
                // A pending number prompt is answered here as in the send handler, for example
                // "12" after "Checkin counter" gives "Checkin counter 12".
                if(searchUserInput.isNotEmpty()){
                    val number = it[0].trim().toIntOrNull()
                    if(number!=null){
                        when(searchUserInput.toLowerCase(Locale.ROOT)){
                            "baggage belt", "checkin counter"->{
                                addPoiToChat("$searchUserInput $number")
                            }
                            else->{
                                addPoiToChat("gate $number")
                            }
                        }
                    }else{
                        addPoiToChat("${it[0].trim()}")
                    }
                    searchUserInput = ""
                }
                else{
                    mPresenter.getIntent(previousIntent.trim(), it[0])
                }
                // Stored untrimmed, as spoken.
                previousIntent = it[0]
                requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).scrollToPosition(chatList.size-1)
                chatAdapter.submitList(chatList)
            }
        }

    }

    // Stops the progress animation and clears the presenter whenever the chat is closed through
    // dismiss, including by preview and navigate.
    override fun dismiss() {
        super.dismiss()
        requireView().findViewById<RecognitionProgressView>(R.id.recogProgView).stop()
        mPresenter.clear()
    }

    /**
     * The recognizer made in onViewCreated is released with the view, however the sheet closes.
     */
    override fun onDestroyView() {
        speechRecognizer.destroy()
        super.onDestroyView()
    }






    // Maps SpeechRecognizer error codes to short messages, with a general retry message for any
    // other code.
    private fun getErrorText(errorCode: Int) = when (errorCode) {
        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
        SpeechRecognizer.ERROR_NETWORK -> "Network error"
        SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
        SpeechRecognizer.ERROR_SERVER -> "error from server"
        SpeechRecognizer.ERROR_CLIENT -> "Client side error"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
        SpeechRecognizer.ERROR_NO_MATCH -> "No match"
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "RecognitionService busy"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
        else -> "Didn't understand, please try again."
    }
}
