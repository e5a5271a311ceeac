/*
 * Exercises the flight pages: the list with its paging, search and saved-flight sheet, the detail
 * screen and its rows, status updates arriving over the socket and through Firebase messages,
 * pinning and unpinning, calendar import and the feedback link. Most tests start from
 * startFlights, which returns the activity controller and the FlightFragment; tapRow on the list
 * returns the intent that opens a detail, and detail(intent) builds FlightDetailActivity from it.
 * Saved flights are checked through storeFlight, stored, allStored and pinnedIds, and backend
 * replies are set through stub. The private helpers sort flights by nature code and find rows in
 * the detail screen's places list by view type or button label.
 */
package com.briraria.sia.flight

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.flight
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.services.SharjahFirebaseMessagingService
import com.briraria.sia.ui.flight.FlightViewHolder
import com.briraria.sia.ui.flight.detail.FlightDetailAdapter
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.ui.flight.detail.FlightTracker
import com.briraria.sia.views.CustomViewPager
import com.briraria.sia.waitFor
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

@RunWith(RobolectricTestRunner::class)
class FlightJobsTest {

    /**
     * Nature codes ID and DD count as departures; the arrival check further down uses IA and DA.
     */
    private fun departure(f: com.briraria.sia.model.Flight) = f.nature == "ID" || f.nature == "DD"
    private fun FlightDetailActivity.rowTypes(): List<Int> {
        // the shimmer placeholder stands in until the nearby places have loaded
        val a = findViewById<RecyclerView>(R.id.recyclerNearPoi).adapter as? FlightDetailAdapter ?: return emptyList()
        return (0 until a.itemCount).map { a.getItemViewType(it) }
    }
    private fun FlightDetailActivity.tapRow(label: Int) {
        val rv = findViewById<RecyclerView>(R.id.recyclerNearPoi)
        // The list is measured and laid out by hand at 480 by 8000 pixels so every row gets a
        // child view to search; first throws if no row's button shows the label.
        rv.measure(0, 0); rv.layout(0, 0, 480, 8000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtSectionBtn)?.text == getString(label) }.performClick()
    }

    @Test
    fun f1_browseDeparturesArrivalsAndPageOn() {
        val (c, f) = startFlights()
        val v = f.requireView()
        assertTrue(f.list().layoutManager is StickyHeaderLayoutManager)
        // The departure tab is active by default, and every row shown is a departure.
        assertTrue(v.findViewById<Button>(R.id.btnDeparture).isActivated)
        assertTrue(f.rows().isNotEmpty() && f.rows().all(::departure))
        f.list().scrollToPosition(0)
        // Rows are only laid out after the scroll runs, so the wait lets children appear before
        // headers are read.
        waitFor { f.list().childCount > 0 }
        val header = (0 until f.list().childCount).map { f.list().getChildAt(it) }
            .mapNotNull { it.findViewById<TextView>(R.id.txt_header)?.text?.toString() }
        assertTrue(header.toString(), header.isNotEmpty())

        // Scrolling past the end asks for the next window and appends its departures only.
        val before = f.flightList!!.size
        // Each poll scrolls far past the end until a later window has been appended to flightList.
        waitFor { f.list().scrollBy(0, 100_000); f.flightList!!.size > before }
        assertTrue(f.rows().all(::departure))
        // Scrolling above the top never places an earlier window after the later flights.
        val first = f.flightList!!.minOf { it.scheduleTime.toLong() }
        f.list().scrollBy(0, -100_000)
        // runCatching lets this wait time out without failing, since an earlier window may never
        // come; what matters is where any earlier flights end up.
        runCatching { waitFor(1500) { f.flightList!!.any { it.scheduleTime.toLong() < first } } }
        val early = f.flightList!!.map { it.scheduleTime.toLong() < first }
        // early marks flights scheduled before the first loaded one, and it must already be sorted
        // true-first: [true, true, false] passes while [false, true] fails, so earlier flights may
        // only sit at the front.
        assertEquals(early.sortedDescending(), early)

        v.findViewById<Button>(R.id.btnArrival).performClick()
        // The arrival tab shows exactly the loaded arrivals, in list order.
        assertEquals(f.flightList!!.filter { it.nature == "IA" || it.nature == "DA" }, f.rows())
        c.pause().stop().destroy()
    }

    @Test
    fun f2_searchFiltersLoadedFlights() {
        val (_, f) = startFlights()
        val v = f.requireView()
        // The last row's destination is typed in lower case, so the filter must match regardless
        // of case.
        val city = f.rows().last().destinationmap
        v.findViewById<EditText>(R.id.etSearch).setText(city.lowercase())
        // A row passes if the city is either its origin or its destination.
        waitFor(3000) { f.rows().all { it.destinationmap == city || it.originmap == city } }
        v.findViewById<android.widget.ImageView>(R.id.imgCancel).performClick()
        // Clearing the search brings back every loaded flight.
        assertEquals(f.flightList!!.size, f.rows().size)
    }

    @Test
    fun f3_d1_d2_detailShowsFlightShopsAndWeather() {
        val (_, f) = startFlights()
        val intent = f.tapRow(::departure)
        val fl = intent.flight()
        val d = detail(intent).get()
        // The header joins airline name and flight name with one space.
        assertEquals("${fl.airlineName} ${fl.flightName}", d.findViewById<TextView>(R.id.txtFlightBrand).text.toString())
        assertEquals(fl.gates, d.findViewById<TextView>(R.id.txt_gate_name).text.toString())
        assertEquals(d.getString(R.string.show_gate), d.findViewById<TextView>(R.id.btn_show_gate).text.toString())
        // header, shops near the gate, track, share, timer, then the weather at the destination
        waitFor { d.rowTypes().lastOrNull() == 3 }
        val types = d.rowTypes()
        // Following the row order above, type 0 is the header, type 1 the shops, and the last four
        // map track, share, timer and weather to 2, 2, 4 and 3.
        assertEquals(0, types[0])
        assertTrue(types.count { it == 1 } > 0)
        assertEquals(listOf(2, 2, 4, 3), types.takeLast(4))
        // swipe back: the top-edge drag closes the screen like back
        d.onBackPressed()
        assertTrue(d.isFinishing)
    }

    @Test
    fun f4_socketStatusReachesListDetailAndSavedFlight() {
        val (c, f) = startFlights()
        val intent = f.tapRow()
        val fl = intent.flight()
        // The flight is saved before the detail opens, so the later update can be checked on the
        // stored copy too.
        storeFlight(fl)
        val dc = detail(intent)
        val status = { dc.get().findViewById<TextView>(R.id.txtFlightStatus).text.toString() }
        // pushStatus gets the flight id, the new status and the condition that shows the update
        // arrived.
        pushStatus(fl.id, "Gate closed") { status() == "Gate closed" }
        dc.pause().stop().destroy()
        // back on the list, the socket still carries updates to the row and the saved flight
        pushStatus(fl.id, "Final call") {
            stored(fl.id)?.status == "Final call" && (0 until f.list().childCount).any {
                f.list().getChildAt(it).findViewById<TextView>(R.id.txtFlightStatus)?.text == "Final call" }
        }
        c.pause().stop().destroy()
    }

    @Test
    fun f4_pushedUpdateNotifiesAndKeepsCalendarMark() {
        Backend.start()
        // Only the landing activity is set up; the message goes straight to the service's
        // onMessageReceived.
        Robolectric.buildActivity(com.briraria.sia.ui.LandingActivity::class.java).setup()
        // The stored copy carries the calendar mark, while the pushed JSON is built from a flight
        // without it.
        val saved = flight("G9777", 90).apply { changeStatus = "calendar" }
        storeFlight(saved)
        val json = Gson().toJsonTree(flight("G9777", 90, status = "Boarding")).asJsonObject
        json.addProperty("title", "G9 G9777"); json.addProperty("body", "Boarding now")
        val service = Robolectric.setupService(SharjahFirebaseMessagingService::class.java)
        // The flight JSON, with title and body added, travels as the string under the "updated"
        // data key.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("updated", json.toString()) }))
        waitFor { stored("G9777")?.status == "Boarding" }
        // The update takes the new status but keeps the stored changeStatus.
        assertEquals("calendar", stored("G9777")!!.changeStatus)
        val nm = service.getSystemService(NotificationManager::class.java)
        // single() requires exactly one posted notification, and its text is the message body.
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("Boarding now", shadowOf(n).contentText)
    }

    @Test
    fun f5_pinFromDetailStoresSchedulesAndReports() {
        val (c, f) = startFlights()
        // Only a flight still to come is picked, so there is a future time to schedule a job for.
        val intent = f.tapRow { it.estimatedTime.toLong() > System.currentTimeMillis() }
        val fl = intent.flight()
        val d = detail(intent).get()
        d.findViewById<TextView>(R.id.btnSaveFlight).performClick()
        waitFor { d.isFinishing }
        assertTrue(pinnedIds().contains(fl.id))
        waitFor { stored(fl.id) != null }
        val js = d.getSystemService(JobScheduler::class.java)
        // The job id is the flight id's hashCode, and the flight travels as JSON under the
        // "flight" extra.
        val job = js.allPendingJobs.single { it.id == fl.id.hashCode() }
        assertEquals(fl.id, Gson().fromJson(job.extras.getString("flight"), fl.javaClass).id)
        // the saved flight shows in the sheet
        waitFor { f.requireView().findViewById<TextView>(R.id.textSaveFlight).text.startsWith("1 ") }
        c.pause().stop().destroy()
    }

    @Test
    fun f6_savedSheetListsAndRemovesPastFlights() {
        Backend.start()
        val app = (RuntimeEnvironment.getApplication() as SharjahApp)
        // Both flights are stored before the list starts, so the sheet counts them on its first
        // load; only S2, the Departed one, is expected to be removed.
        storeFlight(flight("S1", 120), flight("S2", -30, status = "Departed"))
        val (_, f) = startFlights()
        val v = f.requireView()
        // Two flights use the save_flights string; after removal one flight uses saved_flight.
        waitFor { v.findViewById<TextView>(R.id.textSaveFlight).text == "2 " + app.getString(R.string.save_flights) }
        val remove = v.findViewById<Button>(R.id.btnRemoveOld)
        assertTrue(remove.isEnabled)
        remove.performClick()
        waitFor { v.findViewById<TextView>(R.id.textSaveFlight).text == "1 " + app.getString(R.string.saved_flight) }
        assertNull(stored("S2"))
        // With the past flight gone nothing is left to remove, so the button turns off.
        assertFalse(remove.isEnabled)
    }

    @Test
    fun f7_unpinClosesDetailAndForgetsFlight() {
        val (_, f) = startFlights()
        val intent = f.tapRow()
        val fl = intent.flight()
        storeFlight(fl)
        // The stub is keyed on this device's Firebase instance token and the flight id.
        stub("/flightsroute/pinflight", """{"appname":"sharjah","deviceconf":"android","deviceid":"${
            com.google.firebase.iid.FirebaseInstanceId.getInstance().token}","id":"${fl.id}"}""")
        val d = detail(intent).get()
        // The remove button only shows once the detail knows the flight is saved.
        waitFor { d.findViewById<TextView>(R.id.btnRemoveFlight).visibility == android.view.View.VISIBLE }
        d.findViewById<TextView>(R.id.btnRemoveFlight).performClick()
        waitFor { d.isFinishing }
        waitFor { stored(fl.id) == null }
        assertFalse(pinnedIds().contains(fl.id))
    }

    @Test
    fun f8_calendarFlightsImportedOnceAccessGranted() {
        Backend.start()
        // Only the title in flight form is expected to import; the other event, an hour ahead, is
        // not a flight.
        FakeCalendar.events = listOf("Flight (G9 401)" to nextDeparture("G9401"), "Dentist (X1 1)" to System.currentTimeMillis() + 3_600_000)
        Robolectric.setupContentProvider(FakeCalendar::class.java, "com.android.calendar")
        val (c, f) = startFlights()
        val a = c.get()
        // Starting the list shows the calendar permission dialog under this tag before access is
        // granted.
        assertNotNull(a.supportFragmentManager.findFragmentByTag("calenderPermissionDialog"))
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_CALENDAR)
        // The grant is set on the shadow and the result is then delivered to the activity by hand,
        // as the system would after the dialog.
        a.onRequestPermissionsResult(68, arrayOf(Manifest.permission.READ_CALENDAR), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { allStored().size == 1 }
        val saved = allStored().single()
        assertEquals("G9 401", saved.flightName)
        assertEquals("calendar", saved.changeStatus)
        waitFor { f.requireView().findViewById<TextView>(R.id.textSaveFlight).text.startsWith("1 ") }
        // Every cursor the import opened must be closed afterwards.
        assertTrue(FakeCalendar.cursors.isNotEmpty() && FakeCalendar.cursors.all { it.isClosed })
    }

    @Test
    fun f8_calendarChangeBroadcastImportsFlights() {
        Backend.start()
        FakeCalendar.events = listOf("Flight (G9 401)" to nextDeparture("G9401"))
        Robolectric.setupContentProvider(FakeCalendar::class.java, "com.android.calendar")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // delivered as the system does: the manifest receiver whose filter takes the calendar's change
        val changed = Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://com.android.calendar"))
        // The receiver is found through the manifest filters; single() requires exactly one match,
        // which is then built by reflection and called directly.
        val receiver = app.packageManager.queryBroadcastReceivers(changed, 0).single().activityInfo.name
        (Class.forName(receiver).newInstance() as android.content.BroadcastReceiver).onReceive(app, changed)
        waitFor { allStored().any { it.flightName == "G9 401" && it.changeStatus == "calendar" } }
        assertTrue(FakeCalendar.cursors.isNotEmpty() && FakeCalendar.cursors.all { it.isClosed })
    }

    @Test
    fun f9_feedbackOpensSurveyInCustomTab() {
        val (c, f) = startFlights()
        f.requireView().findViewById<android.view.View>(R.id.btnFeedback).performClick()
        val i = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https://survey.example/survey?spid=66", i.dataString)
        // The custom-tabs session extra marks the intent as one for a Custom Tab.
        assertTrue(i.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun d3_showGateHandsGateToMap() {
        val (c, f) = startFlights()
        val a = c.get()
        val intent = f.tapRow(::departure)
        val d = detail(intent).get()
        d.findViewById<android.view.View>(R.id.btnshowGate).performClick()
        waitFor { d.isFinishing }
        val result = shadowOf(d).resultIntent
        // The result carries "0" under "go to map" and a PoiDetail named after the gate.
        assertEquals("0", result.getStringExtra("go to map"))
        assertEquals("Gate ${intent.flight().gates}", result.getParcelableExtra<PoiDetail>("data")!!.name)
        // The result is handed back to the landing activity; idling 300 ms lets the pager move it
        // starts run.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(3, a.findViewById<CustomViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun d4_shareSendsFlightLink() {
        val (_, f) = startFlights()
        val intent = f.tapRow()
        val d = detail(intent).get()
        // Row type 2 marks the track and share rows, so they exist before a tap is tried.
        waitFor { d.rowTypes().contains(2) }
        d.tapRow(R.string.share_flight)
        waitFor { shadowOf(d).peekNextStartedActivity() != null }
        val share = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text names the airline and carries a link.
        assertTrue(text, text.startsWith("Track my ${intent.flight().airlineName} flight from ") && text.contains("://"))
    }

    @Test
    fun d5_trackOpensTrackerForFlight() {
        val (_, f) = startFlights()
        val intent = f.tapRow()
        val fl = intent.flight()
        val d = detail(intent).get()
        waitFor { d.rowTypes().contains(2) }
        d.tapRow(R.string.track_flight)
        ShadowLooper.idleMainLooper()
        // After the looper runs, the tracker is a fragment under the "track" tag.
        val t = d.supportFragmentManager.findFragmentByTag("track") as FlightTracker
        // The number joins the ICAO code with the part of flightName after the first space, so "G9
        // 401" adds "401".
        val no = fl.airline_code_icao_master + fl.flightName.split(" ")[1]
        assertEquals(no, t.requireView().findViewById<TextView>(R.id.txtTrackFlightNo).text.toString())
        // The tracker fills in its status later, so the test waits for it.
        waitFor { t.requireView().findViewById<TextView>(R.id.txtTrackStatus).text.isNotEmpty() }
    }

    /**
     * Reads the feed from now to 86_400_000 ms (one day) ahead and returns the scheduleTime of the
     * first flight whose id starts with the key and a dash; first throws if none does.
     */
    private fun nextDeparture(key: String): Long =
        stub("/flightsroute/getflightfeed?appname=sharjah&starttime=${System.currentTimeMillis()}&endtime=${System.currentTimeMillis() + 86_400_000}")
            .getAsJsonArray("flights").map { it.asJsonObject }.first { it.get("id").asString.startsWith("$key-") }
            .get("scheduleTime").asString.toLong()
}
