/*
 * Drives the assistant sheet end to end under Robolectric. startApp brings LandingActivity up
 * online and waits until both the flight list and the map's places have loaded, and open then
 * switches to the flights page and taps its chat button to get the NotificationFragment. The
 * extension helpers read the conversation from scriptAdapter.listOfCommand and act on it as a user
 * would: tapping rows by adapter position, typing into the search field and pressing send, each
 * followed by settle so that posted work runs. The two binding tests skip the activity and bind
 * single view holders under an Arabic context, checking that a holder bound again for another
 * flight keeps nothing from the one before.
 */
package com.briraria.sia.assistant

import android.content.pm.PackageManager
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.failOnRxError
import com.briraria.sia.online
import com.briraria.sia.SharjahApp
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.flight
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.flight.FlightViewHolder
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.notification.FlightSearchAdapter
import com.briraria.sia.ui.notification.NotificationFragment
import com.briraria.sia.views.CustomViewPager
import com.briraria.sia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Runs the main looper's clock forward, so delayed posts (list scrolls, pager moves) happen. */
fun settle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Starts the app online against the backend stand-in; waits for the flights and places the assistants search. */
fun startApp(): ActivityController<LandingActivity> {
    // Both run before the activity is built, so they are in place for everything setup triggers.
    Backend.start()
    online()
    // setup() drives the activity through create, start, resume and visible.
    val controller = Robolectric.buildActivity(LandingActivity::class.java).setup()
    val pager = controller.get().findViewById<CustomViewPager>(R.id.viewPager)
    // single() throws unless exactly one FlightFragment is attached, and the same holds for
    // MapFragment on the next line.
    val flights = controller.get().supportFragmentManager.fragments.filterIsInstance<FlightFragment>().single()
    val map = controller.get().supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()
    try {
        // The flight list is nullable and only counts once it holds at least one flight; both
        // lists must be filled before any test goes on.
        waitFor { !flights.flightList.isNullOrEmpty() && map.poiList.isNotEmpty() }
    } catch (e: AssertionError) {
        // Rethrown with both sizes so a failed start shows which of the two loads stayed empty; a
        // null flight list prints as null.
        throw AssertionError("flights ${flights.flightList?.size}, places ${map.poiList.size}")
    }
    return controller
}

/**
 * Each test that calls open gets a fresh app; the two binding tests never call it, so the lateinit
 * fields stay unset for them and reading one there would throw.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptedAssistantTest {

    private lateinit var activity: LandingActivity
    private lateinit var pager: CustomViewPager
    private lateinit var controller: ActivityController<LandingActivity>

    /**
     * Besides returning the sheet, open sets all three fields, so every helper that reads pager or
     * activity must run after it.
     */
    private fun open(): NotificationFragment {
        controller = startApp()
        activity = controller.get()
        pager = activity.findViewById(R.id.viewPager)
        val flights = activity.supportFragmentManager.fragments.filterIsInstance<FlightFragment>().single()
        // The index is looked up rather than fixed because the page order changes with the locale,
        // as the Arabic test shows.
        pager.currentItem = activity.mAdapter.fragmentList.indexOf(flights)
        flights.requireView().findViewById<View>(R.id.btnChat).performClick()
        settle()
        // The sheet is a child of FlightFragment's own fragment manager, not of the activity's.
        return flights.childFragmentManager.fragments.filterIsInstance<NotificationFragment>().single()
    }

    /**
     * Header rows are left out, so positions in rows() do not match adapter positions; the tapping
     * helpers therefore index listOfCommand directly.
     */
    private fun NotificationFragment.rows() = scriptAdapter.listOfCommand.filter { it.type != "header" }
    private fun NotificationFragment.lines(type: String) = rows().filter { it.type == type }.map { it.text }

    /** Scrolls the conversation to the row and taps it (or its view [viewId]), as the user would. */
    private fun NotificationFragment.tap(position: Int, viewId: Int? = null) {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerViewNotification)
        // Scrolling first gives the row a view holder; without it findViewHolderForAdapterPosition
        // returns null and the !! throws.
        list.scrollToPosition(position)
        settle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (viewId == null) row else row.findViewById<View>(viewId)).performClick()
        // The second settle lets the work the click posts, such as new conversation rows or a
        // pager move, run before the caller checks anything.
        settle()
    }

    /** "Take me to a place", types [place], then taps the first navigate card's button. */
    private fun NotificationFragment.navigateToTypedPlace(place: String) {
        chip("Take me to a place")
        chip("I will type the place")
        send(place)
        // The index comes from the full listOfCommand, headers included, because tap takes an
        // adapter position.
        tap(scriptAdapter.listOfCommand.indexOfFirst { it.type == "navigate" }, R.id.btnNavigation)
    }

    /**
     * indexOfLast picks the newest matching option, since an option such as "Start over" appears
     * again each time the tree offers it.
     */
    private fun NotificationFragment.chip(text: String) =
        tap(scriptAdapter.listOfCommand.indexOfLast { it.type == "user" && it.text == text })

    private fun NotificationFragment.type(text: String) {
        requireView().findViewById<EditText>(R.id.etNotiSearchField).setText(text)
        // Each poll runs the looper 50 ms ahead so work posted by the text change can come due;
        // the wait ends once the suggestion list is shown.
        waitFor { settle(50); requireView().findViewById<View>(R.id.recyclerViewNotiSearch).visibility == View.VISIBLE }
    }

    private fun NotificationFragment.send(text: String) {
        requireView().findViewById<EditText>(R.id.etNotiSearchField).setText(text)
        // Unlike type, send does not wait for suggestions; one settle after the click is all the
        // reply gets before the caller reads rows.
        requireView().findViewById<View>(R.id.btnSend).performClick()
        settle()
    }

    @Test
    fun flightsChatButtonFindsAFlightAndSavesIt() {
        val sheet = open()
        // first opening: the greeting node "0" and its one option
        assertEquals("Hello! I am Sia, your Sharjah Airport assistant.", sheet.lines("nlp")[0])
        assertEquals(listOf("Let's get started"), sheet.lines("user"))
        sheet.chip("Let's get started")
        // Picking the first option stores chat_bot_msg as true in the default preferences; the
        // false default is what a never-written flag reads as.
        assertEquals(true, PreferenceHelper.defaultPrefs(activity).getBoolean("chat_bot_msg", false))
        assertTrue(sheet.lines("nlp").contains("How can I help you today?"))
        sheet.chip("Find a flight")
        // The chosen option's text becomes the search field's hint.
        assertEquals("Find a flight", sheet.requireView().findViewById<EditText>(R.id.etNotiSearchField).hint)
        // Polls the script table until a line with command "001" has been stored; blockingFirst
        // takes the current list on each round.
        waitFor { SharjahApp.database!!.scriptDao().getAllScript().blockingFirst().any { it.command == "001" } }

        // instantiateItem on an existing page returns the fragment already there, here the
        // FlightFragment at index 2.
        val flights = pager.adapter!!.instantiateItem(pager, 2) as FlightFragment
        // Only a flight whose estimatedTime in milliseconds is not yet past is chosen; first
        // throws if every loaded flight is past.
        val wanted = flights.flightList!!.first { it.estimatedTime.toLong() >= System.currentTimeMillis() }
        sheet.type(wanted.flightName)
        val suggestions = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewNotiSearch).adapter
        // Typing the flight's name must fill the suggestion list with at least one flight.
        assertTrue(suggestions is FlightSearchAdapter && suggestions.itemCount > 0)
        sheet.send(wanted.flightName)
        // The card is found by the flight it carries, not by its text; -1 means no card was made
        // for the sent name.
        val card = sheet.scriptAdapter.listOfCommand.indexOfFirst { it.type == "flight" && it.searchedFlight?.flightName == wanted.flightName }
        assertTrue(card >= 0)

        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewNotification)
        // The same scroll, settle and lookup as tap, but the row view is kept so its save label
        // can be read after the click.
        list.scrollToPosition(card)
        settle()
        val row = list.findViewHolderForAdapterPosition(card)!!.itemView
        row.findViewById<View>(R.id.layoutSaveFlight).performClick()
        // The label changes to the saved_flight string only once the save has finished, hence the
        // wait.
        waitFor { row.findViewById<TextView>(R.id.textSaveFlight).text == activity.getString(R.string.saved_flight) }

        // a search still waiting when the sheet closes goes with the sheet
        failOnRxError {
            // "G9" starts a new search that is still pending when dismiss runs; settle then runs
            // the queued work inside failOnRxError.
            sheet.requireView().findViewById<EditText>(R.id.etNotiSearchField).setText("G9")
            sheet.dismiss()
            settle()
        }
    }

    /**
     * Only estimatedDate changes on this copy of flight("N1"); both binding tests expect an empty
     * time for it.
     */
    private val noMillis = flight("N1").copy(estimatedDate = "2026-12-17T10:00:00Z")
    /**
     * The wrapper carries AppTheme for inflation, and setNewLocale is applied to its base context,
     * which is the application itself.
     */
    private fun arabic() = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        .also { LocaleManager.setNewLocale(it.baseContext, "ar") }

    /** A flight card bound again for another flight shows that flight's own time and colour. */
    @Test
    fun flightCardBoundAgainShowsItsOwnTime() {
        val ctx = arabic()
        // The FrameLayout parent supplies layout params for inflation; the card is not attached to
        // it.
        val card = FlightViewHolder(ctx, LayoutInflater.from(ctx).inflate(R.layout.item_flight_noti, FrameLayout(ctx), false))
        val time = card.itemView.findViewById<TextView>(R.id.txtTime)
        // The colour straight from the layout is the baseline the bound-again card must return to.
        val layoutColour = time.currentTextColor
        // The cancelled flight is bound first so the normal bind after it has to undo whatever it
        // changed; the colour must then equal the layout's.
        card.bindRowItem(flight("C1", status = "Cancelled"))
        card.bindRowItem(flight("S1"))
        assertEquals(layoutColour, time.currentTextColor)
        card.bindRowItem(noMillis)
        // The time left from the earlier flight must be cleared, not kept.
        assertEquals("", time.text.toString())
    }

    /** A suggestion bound again for another flight shows that flight's number and time. */
    @Test
    fun flightSuggestionBoundAgainShowsItsOwnFlight() {
        val ctx = arabic()
        // A bare Fragment and an empty list are enough because the holder is created and bound
        // directly, not through the adapter's list.
        val row = FlightSearchAdapter(androidx.fragment.app.Fragment(), emptyList()).onCreateViewHolder(FrameLayout(ctx), 0)
        row.bindFlight(flight("A1").copy(destMapMultilingual = """{"en":"MUSCAT","ar":"مسقط"}"""))
        row.bindFlight(flight("B1"))   // no Arabic name
        // The expected text holds only B1's flight number, so nothing of A1's Arabic city name is
        // left on the row.
        assertEquals("G9 B1", row.itemView.findViewById<TextView>(R.id.flightNoCity).text.toString())
        row.bindFlight(noMillis)
        assertEquals("", row.itemView.findViewById<TextView>(R.id.flightTime).text.toString())
    }

    @Test
    fun treeWalkResetLocalSearchAndNavigateCard() {
        val sheet = open()
        // text sent before any option is picked searches the flights
        sheet.send("zzz")
        // The sent text comes back in quotes followed by an asterisk in the no-match reply.
        assertTrue(sheet.lines("nlp").contains("Sorry, we don't have any flights matching \"zzz\"* at this time."))

        sheet.chip("Let's get started")
        sheet.chip("Take me to a place")
        // Sorting makes the check independent of option order; options with result 2 are not part
        // of it.
        assertEquals(listOf("I will type the place", "Start over"), sheet.rows().filter { it.type == "user" && it.result != 2 }.map { it.text }.sorted())
        sheet.chip("I will type the place")
        // Choosing to type the place switches the hint from the flight wording to place input.
        assertEquals("Enter place name", sheet.requireView().findViewById<EditText>(R.id.etNotiSearchField).hint)
        sheet.send("nowhere")
        assertTrue(sheet.lines("nlp").contains("Sorry, we don't have any places matching \"nowhere\"* at this time."))
        // Typed in lower case, this still matches the place named "Gate 1", as the check on the
        // first card shows.
        sheet.send("gate 1")
        // up to three matches become "navigate" cards, placed before the last conversation row
        val cards = sheet.rows().filter { it.type == "navigate" }
        assertEquals(3, cards.size)
        assertTrue(cards[0].searchedPoi!!.contains("\"Gate 1\""))

        // "Start over" (result 4) goes back to node "00"
        sheet.chip("Start over")
        // After the reset only one nlp line is left, so earlier turns are cleared rather than kept
        // above.
        assertEquals(listOf("How can I help you today?"), sheet.lines("nlp"))
        // "Start over" is offered again, which is why chip looks up the last matching option.
        assertEquals(listOf("Find a flight", "Find a place", "Start over", "Take me to a place"), sheet.lines("user").sorted())

        // a phone with an accelerometer: the map page then shows no sensor warning over the message
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true)
        sheet.navigateToTypedPlace("Pharmacy")
        // without an indoor fix the map page opens on the place, asking for a position
        val map = pager.adapter!!.instantiateItem(pager, 3) as MapFragment
        assertEquals(3, pager.currentItem)
        assertEquals("We are sorry! Try to finding your location", map.requireView().findViewById<TextView>(R.id.txtMsg).text.toString())
    }

    /** In Arabic the pages run the other way round: the assistant still finds the Flight and Map pages. */
    @Test
    fun arabicSearchesAndNavigatesOnTheReversedPages() {
        // Setting the application's locale before open makes the activity build its pages in the
        // Arabic order.
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "ar")
        val sheet = open()
        sheet.send("zzz")
        assertTrue(sheet.lines("nlp").contains("Sorry, we don't have any flights matching \"zzz\"* at this time."))
        sheet.chip("Let's get started")
        sheet.navigateToTypedPlace("Pharmacy")
        // The same navigation lands on page 0 here, where the English run lands on page 3.
        assertEquals(0, pager.currentItem)
    }
}
