package com.briraria.sia.flight

import android.app.job.JobScheduler
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.briraria.sia.Backend
import com.briraria.sia.online
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.flight
import com.briraria.sia.model.Flight
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.ui.flight.FlightAdapter
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.ui.flight.detail.FlightDetailAdapter
import com.briraria.sia.waitFor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.Serializable
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlightRulesTest {

    /**
     * The backend and online state come first so both are in place when setup drives the activity
     * through onCreate, onStart and onResume in one call.
     */
    private fun open(f: Flight): FlightDetailActivity {
        Backend.start()
        online()
        val i = Intent(RuntimeEnvironment.getApplication(), FlightDetailActivity::class.java)
        i.putExtra(Intent.EXTRA_TEXT, f as Serializable)
        return Robolectric.buildActivity(FlightDetailActivity::class.java, i).setup().get()
    }
    /**
     * Reads a view's text as a plain String so it compares equal to string resources and literals.
     */
    private fun FlightDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Overlays JSON on a Gson tree of the flight: each key in json replaces the field with that
     * serialized name and all other fields keep their values. For example, a json of terminal 03
     * on D1 changes only terminal.
     */
    private fun copy(f: Flight, json: String): Flight {
        val o = Gson().toJsonTree(f).asJsonObject
        com.google.gson.JsonParser.parseString(json).asJsonObject.entrySet().forEach { o.add(it.key, it.value) }
        return Gson().fromJson(o, Flight::class.java)
    }

    @Test
    fun arrivalShowsBeltAndOriginDepartureShowsGateAndDestination() {
        // An international arrival with no gate but carousel 4 turns the departs row into the
        // baggage belt row, shows 4 where the time would be, relabels the button to show the belt
        // and takes the city code from originmap.
        val arr = open(copy(flight("A1", 60, nature = "IA"), """{"gates":"","carousel":"4","originmap":"Muscat","destinationmap":"Sharjah"}"""))
        assertEquals(arr.getString(R.string.baggage_belt), arr.text(R.id.depart))
        assertEquals("4", arr.text(R.id.txt_time_departs))
        assertEquals(arr.getString(R.string.show_belt), arr.text(R.id.btn_show_gate))
        assertEquals("Muscat", arr.text(R.id.txtCityCode))
        val dep = open(copy(flight("D1", 60), """{"terminal":"03"}"""))
        assertEquals(dep.getString(R.string.departs), dep.text(R.id.depart))
        assertEquals(dep.getString(R.string.show_gate), dep.text(R.id.btn_show_gate))
        assertEquals("Muscat", dep.text(R.id.txtCityCode))
        // Terminal 03 is displayed without its leading zero, as 3.
        assertEquals("3", dep.text(R.id.txt_terminal_name))
        // An arrival with neither gate nor carousel has nothing to point at, so the show-gate
        // button is hidden.
        val none = open(copy(flight("A2", 60, nature = "DA"), """{"gates":"","carousel":""}"""))
        assertEquals(View.GONE, none.findViewById<View>(R.id.btnshowGate).visibility)
    }

    @Test
    fun passedFlightCannotBeSavedAndStatusesTakeTheirColours() {
        // A flight with a negative offset and status Departed has its save button disabled.
        val past = open(flight("P1", -5, status = "Departed"))
        assertFalse(past.findViewById<TextView>(R.id.btnSaveFlight).isEnabled)
        val colour = { d: FlightDetailActivity -> d.findViewById<TextView>(R.id.txtFlightStatus).currentTextColor }
        val boarding = open(flight("B1", 40, status = "Check in"))
        // Status Check in is displayed as Check-in with a leading space and in the boarding
        // colour.
        assertEquals(" Check-in", boarding.text(R.id.txtFlightStatus))
        assertEquals(ContextCompat.getColor(boarding, R.color.statusBoarding), colour(boarding))
        val delayed = open(copy(flight("L1", 40, status = "Delayed"), """{"estimatedDate":"2026-12-17T11:00:00.000Z"}"""))
        assertEquals(ContextCompat.getColor(delayed, R.color.statusDelayed), colour(delayed))
        // The delay time view of a delayed flight with an estimated date has the strike-through
        // paint flag set.
        assertTrue(delayed.findViewById<TextView>(R.id.txtDelayTime).paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertTrue(open(flight("S1", 40)).findViewById<TextView>(R.id.btnSaveFlight).isEnabled)
    }

    @Test
    fun detailWithoutFlightOrReadableDateStaysUsable() {
        val app = RuntimeEnvironment.getApplication()
        // No flight extra at all: the activity must still set up, and each of these clicks must
        // complete without throwing.
        val empty = Robolectric.buildActivity(FlightDetailActivity::class.java, Intent(app, FlightDetailActivity::class.java)).setup().get()
        listOf(R.id.btnSaveFlight, R.id.btnRemoveFlight, R.id.btnshowGate).forEach { empty.findViewById<View>(it).performClick() }
        // This estimated date has no fractional seconds, unlike the one used for the delayed
        // flight, and the time field is left empty.
        val noMillis = open(flight("U1", 60).copy(estimatedDate = "2026-12-17T10:00:00Z"))
        assertEquals("", noMillis.text(R.id.txtTime))
    }

    @Test
    fun socketUpdateGivesShowGateTheNewGate() {
        // Starting with no gate and no carousel means only the later update can give the button a
        // target.
        val d = open(flight("G1", 60).copy(gates = "", carousel = ""))
        val f = d.flight
        // The UI change from updateFlight is posted, so the main looper is idled before the click.
        d.updateFlight(UpdateFlight(f, f.copy(gates = "1")))
        ShadowLooper.idleMainLooper()
        d.findViewById<View>(R.id.btnshowGate).performClick()
        // Show gate finishes the activity with a PoiDetail result, so the result is read only
        // after finishing completes.
        waitFor { d.isFinishing }
        assertEquals("Gate 1", shadowOf(d).resultIntent.getParcelableExtra<PoiDetail>("data")!!.name)
        // A cancellation lifted by a later update takes the cancel line and the red time away.
        val c = open(flight("G2", 60, status = "Cancelled"))
        val time = c.findViewById<TextView>(R.id.txtTime)
        // The time colour while the flight is cancelled, compared after the update.
        val red = time.currentTextColor
        c.updateFlight(UpdateFlight(c.flight, c.flight.copy(status = "Scheduled")))
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, c.findViewById<View>(R.id.lineCanceled).visibility)
        assertTrue(time.currentTextColor != red)
    }

    @Test
    fun timerRowBoundAgainStopsWithTheScreenAndGoesOnAfter() {
        Backend.start()
        online()
        val i = Intent(RuntimeEnvironment.getApplication(), FlightDetailActivity::class.java)
            .putExtra(Intent.EXTRA_TEXT, flight("T1", 60).copy(destinationmap = "") as Serializable)
        // Built by hand to keep the controller for the pause, stop, restart and resume calls
        // below.
        val c = Robolectric.buildActivity(FlightDetailActivity::class.java, i).setup()
        val rv = c.get().findViewById<RecyclerView>(R.id.recyclerNearPoi)
        // Waits until the nearby list's adapter holds a row of view type 4, the timer row this
        // test tracks.
        waitFor { (rv.adapter as? FlightDetailAdapter)?.let { a -> (0 until a.itemCount).any { a.getItemViewType(it) == 4 } } == true }
        val a = rv.adapter as FlightDetailAdapter
        val pos = (0 until a.itemCount).first { a.getItemViewType(it) == 4 }
        // Measures and lays the list out on a tall area so the holder at pos stays attached, then
        // reads its time text.
        val time = {
            rv.measure(0, 0); rv.layout(0, 0, 480, 8000)
            rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.textTime).text.toString()
        }
        time()
        a.bindViewHolder(rv.findViewHolderForAdapterPosition(pos)!!, pos)   // bound again, as after scrolling back
        c.pause().stop()
        val stopped = time()
        // Three seconds of looper time pass while stopped, and the text must not move even though
        // the row was bound twice.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(stopped, time())
        c.restart().resume()
        time()
        // After restart and resume the timer runs again, so three seconds later the text differs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(time() != stopped)
    }

    @Test
    fun savedRowBoundForAnotherFlightDropsDimAndRedTime() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val adapter = FlightAdapter(ctx, 1)
        // A holder created without a RecyclerView, rebound by hand as a recycled row would be.
        val h = adapter.onCreateItemViewHolder(FrameLayout(ctx), 0)
        val card = h.itemView.findViewById<View>(R.id.cardFlight)
        val time = h.itemView.findViewById<TextView>(R.id.txtTime)
        // The time colour straight from the layout, before any bind changes it.
        val layoutColour = time.currentTextColor
        // A cancelled flight at -300 dims the card to 0.6 alpha; binding a normal future flight to
        // the same holder must restore alpha 1 and the layout's time colour.
        h.bindRowItem(flight("C1", -300, status = "Cancelled"))
        assertEquals(0.6f, card.alpha)
        h.bindRowItem(flight("S1", 60))
        assertEquals(1f, card.alpha)
        assertEquals(layoutColour, time.currentTextColor)
        // a flight whose estimated date cannot be read is listed without a time
        val noMillis = flight("N1", 60).copy(estimatedDate = "2026-12-17T10:00:00Z")
        adapter.setFlightList(listOf(flight("S1", 60), noMillis))
        h.bindRowItem(noMillis)
        assertEquals("", time.text.toString())
    }

    @Test
    fun journeyGuideRunsAtOnceWithinThreeHoursElseThreeHoursBefore() {
        val app = RuntimeEnvironment.getApplication()
        Backend.start()
        // Setting up LandingActivity creates SharjahApp.jarvis, which the next line requires.
        Robolectric.buildActivity(com.briraria.sia.ui.LandingActivity::class.java).setup()
        val jarvis = SharjahApp.jarvis!!
        jarvis.onPinFlight(flight("J0", 60))   // no journey guide yet: ignored
        jarvis.initJourneyGuide(app)
        listOf(flight("J1", 60), flight("J5", 300), flight("JP", -10)).forEach(jarvis::onPinFlight)
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs.associateBy { it.id }
        // Jobs are keyed by the flight id's hashCode, and the set equality shows exactly two
        // pending: JP, already past, and J0, pinned before initJourneyGuide, got none.
        assertEquals(setOf("J1".hashCode(), "J5".hashCode()), jobs.keys)
        assertEquals(0L, jobs.getValue("J1".hashCode()).minLatencyMillis)
        val delay = jobs.getValue("J5".hashCode()).minLatencyMillis
        // The range allows one minute of slack for time that passes between building J5 and
        // scheduling its job.
        assertTrue("$delay", delay in TimeUnit.MINUTES.toMillis(119)..TimeUnit.MINUTES.toMillis(120))
        jarvis.invalidateJourneyGuide()
    }

    @Test
    fun statusChangeOfFlightOutsideShownFilterStillUpdatesSavedFlight() {
        val (c, f) = startFlights()
        val arrival = f.flightList!!.first { it.nature == "IA" }
        // The chosen arrival is not among the rows the flights page shows, so only the saved copy
        // can receive the update.
        assertFalse(f.rows().any { it.id == arrival.id })
        storeFlight(arrival)
        c.get().updateFlight(UpdateFlight(arrival, copy(arrival, """{"status":"Landed"}""")))
        waitFor { stored(arrival.id)?.status == "Landed" }
        // a flight that is not saved stays unsaved
        c.get().updateFlight(UpdateFlight(arrival, copy(arrival, """{"id":"nope","status":"Landed"}""")))
        // A fixed pause gives any insert time to run, since there is no state change to wait for
        // before checking absence.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(null, stored("nope"))
    }

    @Test
    fun savedSheetRemovalKeepsRecentAndFutureFlights() {
        Backend.start()
        // R1 at -180, R2 at -660, R3 in the future but Landed, R4 in the future; the expected set
        // after removal keeps R1 and R4.
        storeFlight(flight("R1", -180), flight("R2", -660), flight("R3", 60, status = "Landed"), flight("R4", 60))
        val (_, f) = startFlights()
        val remove = f.requireView().findViewById<Button>(R.id.btnRemoveOld)
        // The saved-flights header starts with the count 4 once all stored flights are loaded.
        waitFor { f.requireView().findViewById<TextView>(R.id.textSaveFlight).text.startsWith("4 ") }
        assertTrue(remove.isEnabled)   // R1 is over 2 h past
        remove.performClick()
        // Removal finishes asynchronously, so the test waits until two flights remain.
        waitFor { allStored().size == 2 }
        assertEquals(setOf("R1", "R4"), allStored().map { it.id }.toSet())
    }
}
