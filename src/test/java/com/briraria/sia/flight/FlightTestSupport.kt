package com.briraria.sia.flight

import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.model.Flight
import com.briraria.sia.online
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.FlightAdapter
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/** Starts the app's start page and waits for the Flights page's first load. */
fun startFlights(): Pair<ActivityController<LandingActivity>, FlightFragment> {
    Backend.start()
    online()
    val c = Robolectric.buildActivity(LandingActivity::class.java).setup()
    // The flights page is found among the pager's fragments; first throws if it has not been
    // added.
    val f = c.get().supportFragmentManager.fragments.filterIsInstance<FlightFragment>().first()
    // flightList stays null until the first load, so this wait returns only after the page has
    // data.
    waitFor { f.flightList != null }
    return c to f
}

fun FlightFragment.list(): RecyclerView = requireView().findViewById(R.id.recycleViewFlight)
/**
 * Fails with a null pointer error if the adapter has no list yet.
 */
fun FlightFragment.rows(): List<Flight> = (list().adapter as FlightAdapter).mFlightList!!

/** Taps list rows until one opens a flight that [ok] accepts; returns the intent the app started for result 233. */
fun FlightFragment.tapRow(ok: (Flight) -> Boolean = { true }): Intent {
    val a = requireActivity()
    val rv = list()
    for (i in 0 until rv.childCount) {
        // Skips children whose holder is not a flight row.
        val h = rv.getChildViewHolder(rv.getChildAt(i)) as? FlightAdapter.FlightViewHolder ?: continue
        h.itemView.performClick()
        // Each tap must start an activity for result with request code 233; reading it also
        // removes it from the queue, so the next tap is read separately.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(233, started.requestCode)
        if (ok(started.intent.getSerializableExtra(Intent.EXTRA_TEXT) as Flight)) return started.intent
    }
    // Reached when no visible row's flight passes ok.
    throw AssertionError("no row fits")
}

fun detail(intent: Intent): ActivityController<FlightDetailActivity> =
    Robolectric.buildActivity(FlightDetailActivity::class.java, intent).setup()

fun Intent.flight() = getSerializableExtra(Intent.EXTRA_TEXT) as Flight

/** Room calls, off the main thread as Room requires. */
fun stored(id: String): Flight? = dao().getFlightById(id)!!.subscribeOn(Schedulers.io())
    .map { listOf(it) }.onErrorReturnItem(emptyList()).blockingGet().firstOrNull()

/**
 * Each insert runs on its own thread and is joined before the next, so all flights are stored when
 * this returns.
 */
fun storeFlight(vararg f: Flight) = f.forEach { io { dao().insert(it) } }
fun dao() = SharjahApp.database!!.flightDao()
/**
 * Runs block on a new thread and waits for it, which keeps Room work off the calling thread.
 */
fun io(block: () -> Unit) = Thread(block).apply { start(); join() }

/**
 * A GET unless body is given, in which case the body is POSTed as JSON; the reply must be a JSON
 * object.
 */
fun stub(path: String, body: String? = null): JsonObject {
    val con = URL("http://127.0.0.1:8099$path").openConnection() as HttpURLConnection
    if (body != null) {
        con.requestMethod = "POST"
        con.doOutput = true
        con.setRequestProperty("Content-Type", "application/json")
        con.outputStream.use { it.write(body.toByteArray()) }
    }
    return con.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
}

/**
 * Returns the data field of the pins reply as raw JSON text.
 */
fun pinnedIds(): String = stub("/stub/pins").get("data").toString()

/** Sets a flight's status on the backend (which broadcasts flightupdate) until [done] holds. */
fun pushStatus(id: String, status: String, done: () -> Boolean) {
    // Posts the status, then waits up to one second for done; this repeats until done holds or 15
    // seconds have passed, after which the last wait's error is rethrown.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        stub("/stub/flightstatus", """{"id":"$id","status":"$status"}""")
        try {
            waitFor(1000, done); return
        } catch (e: AssertionError) {
            if (System.currentTimeMillis() > end) throw e
        }
    }
}

/** The calendar provider's events table as the app queries it: (title, dtstart) rows. */
class FakeCalendar : android.content.ContentProvider() {
    /**
     * Shared across instances so tests can set events before a query and inspect the cursors
     * handed out.
     */
    companion object { var events: List<Pair<String, Long>> = emptyList(); val cursors = mutableListOf<Cursor>() }
    override fun onCreate() = true
    /**
     * Returns one row per event with columns in projection order; dtend is one hour after dtstart,
     * and any other column name gets null.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val c = MatrixCursor(projection).also { cursors += it }
        for ((title, start) in events) c.addRow(projection!!.map {
            when (it) { "title" -> title; "dtstart" -> start; "dtend" -> start + 3_600_000; "calendar_id" -> 1; "allDay" -> 0; else -> null }
        })
        return c
    }
    /**
     * Only queries are answered; writes and type lookups return null or 0.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0
}

/**
 * Returns the first list the flight table's stream emits.
 */
fun allStored(): List<Flight> = dao().getAllFlight().subscribeOn(Schedulers.io()).blockingFirst()
