package com.briraria.sia.landing

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.flight
import com.briraria.sia.model.AdsType
import com.briraria.sia.online
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.services.SharjahFirebaseMessagingService
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PERMISSIONS
import com.briraria.sia.ui.ads.AdsFragment
import com.briraria.sia.ui.ads.VideoAdFragment
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.flight.SharePermissionDialog
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.permission.LocationPermissionDialog
import com.briraria.sia.ui.places.PlacesFragment
import com.briraria.sia.ui.profile.ProfileFragment
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.waitFor
import com.google.android.gms.location.LocationServices
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class LandingJobsTest {

    private fun pager(a: LandingActivity) = a.findViewById<ViewPager>(R.id.viewPager)
    private fun prefs() = PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication())

    /** Grants location and turns GPS on; the function returned hands the app a fix at lat, lng. */
    private fun locationOn(): (Double, Double) -> Unit {
        val app = RuntimeEnvironment.getApplication()
        // All permissions in PERMISSIONS are granted before any fix, otherwise the app would not
        // receive location.
        shadowOf(app).grantPermissions(*PERMISSIONS)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        return { lat, lng -> lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 5f
            // The fix is stamped with the current wall and elapsed-realtime clocks so it counts as
            // fresh.
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() }) }
    }

    /** L1 and the pager: token, sockets, device registration; Flights first, four pages, swiping. */
    @Test
    fun startOpensFlightsAndRegistersDevice() {
        val a = launch()
        val app = a.application as SharjahApp
        // The pager opens on index 2, the Flights page.
        assertEquals(2, pager(a).currentItem)
        assertEquals(listOf("Profile", "Places", "Flights", "Map"), (0..3).map { a.mAdapter.getPageTitle(it).toString() })
        assertTrue(a.mAdapter.getItem(0) is ProfileFragment && a.mAdapter.getItem(1) is PlacesFragment &&
            a.mAdapter.getItem(2) is FlightFragment && a.mAdapter.getItem(3) is MapFragment)
        // With nobody logged in, the stored token is the app token from resources.
        assertEquals(a.getString(R.string.app_token), prefs().getString("token", null))

        val id = CommonUtils.getDeviceId(a)
        // Both sockets must connect before the device registration is looked for.
        waitFor { app.socket!!.connected() && app.adsSocket!!.connected() }
        // Polls the stub's device list until an entry carries this device's id, then checks that
        // entry's app name and detail.
        waitFor { backend("/stub/devices")["data"].asJsonArray.any { it.asJsonObject["uniqueId"].asString == id } }
        val device = backend("/stub/devices")["data"].asJsonArray.map { it.asJsonObject }.first { it["uniqueId"].asString == id }
        assertEquals("cgk", device["appname"].asString)
        assertTrue(device["deviceDetail"].asString.contains("Sharjah"))

        // swiping to Places: the tab strip shows its title and the swipe is remembered
        pager(a).currentItem = 1
        // A short advance lets the page change listener run and record the swipe.
        advance(100)
        assertTrue(prefs().getBoolean("swipe_right", false))
        val strip = a.findViewById<android.view.ViewGroup>(R.id.pagerTab)
        assertTrue((0 until strip.childCount).map { (strip.getChildAt(it) as? TextView)?.text.toString() }.contains("Places"))
    }

    /** Token rule: a user token is refreshed from half an hour before it expires, into the login the next check reads; logged out uses the app token. */
    @Test
    fun tokenRefreshedFromHalfHourBeforeExpiry() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication() as SharjahApp
        val login = signUp("5" + (10000000..99999999).random())
        // Writes a logged-in state whose token detail is the sign-up response with tokenexpires
        // moved back by the given minutes, so a negative argument puts expiry in the future.
        fun loggedIn(expiredMinutesAgo: Long) = prefs().edit().putBoolean("is_login", true).putString("token", "old")
            .putString("Login_token_detail", login.deepCopy().apply {
                addProperty("tokenexpires", System.currentTimeMillis() - expiredMinutesAgo * 60_000) }.toString()).commit()

        // Expiry 40 minutes ahead is outside the half-hour window; the loop gives any refresh
        // about half a second of looper and real time, and the token must stay old.
        loggedIn(-40)
        app.checkToken()
        repeat(10) { advance(10); Thread.sleep(50) }
        assertEquals("old", app.token())

        // Expired 20 minutes ago, so the refresh replaces the token and the new token is written
        // into the stored token detail.
        loggedIn(20)
        app.checkToken()
        waitFor { app.token() != "old" }
        assertTrue(prefs().getString("Login_token_detail", "")!!.contains(app.token()))

        prefs().edit().putBoolean("is_login", false).commit()
        app.checkToken()
        assertEquals(app.getString(R.string.app_token), app.token())
    }

    /** The pager in Arabic: pages and titles reversed, Flights (index 1) first. */
    @Test
    fun arabicReversesPages() {
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "ar")
        try {
            val a = launch()
            // In Arabic the pager order is reversed, which puts Flights at index 1 and swaps Map
            // and Profile to the ends.
            assertEquals(1, pager(a).currentItem)
            assertTrue(a.mAdapter.getItem(0) is MapFragment && a.mAdapter.getItem(3) is ProfileFragment)
            assertEquals(a.resources.getStringArray(R.array.header).reversed(), (0..3).map { a.mAdapter.getPageTitle(it).toString() })
        } finally {
            LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "en")
        }
    }

    /** L2: the landing ads from the backend, their views on the ads socket, tap and close. */
    @Test
    fun adCarouselReportsViews() {
        val a = launch()
        val ads = a.findViewById<View>(R.id.constrainLayoutAds)
        // The ad block becomes visible once the ads load; the carousel then holds two ads.
        waitFor { ads.visibility == View.VISIBLE }
        assertEquals(2, a.findViewById<ViewPager>(R.id.viewPagerAds).adapter!!.count)
        // A view is reported on the ads socket for the first ad as it shows; swiping to the second
        // reports that one too.
        waitFor { backend("/stub/analytics")["totals"].asJsonObject.has("ad-welcome") }
        a.findViewById<ViewPager>(R.id.viewPagerAds).currentItem = 1
        waitFor { backend("/stub/analytics")["totals"].asJsonObject.has("ad-dutyfree-landing") }

        val ad = a.supportFragmentManager.fragments.filterIsInstance<AdsFragment>().first()
        ad.requireView().findViewById<View>(R.id.imgAds).performClick()
        // Tapping the image opens the ad's link in another activity.
        assertEquals("https://www.terminal.example", shadowOf(a).nextStartedActivity.dataString)
        ad.requireView().findViewById<View>(R.id.imgClose).performClick()
        assertEquals(View.GONE, ads.visibility)
    }

    /** L2 and L4 over the activity's life: a press the pager cancels, a pause, a stop, and the end of the activity. */
    @Test
    fun adsAndLocationFollowTheActivity() {
        val fix = locationOn()
        fun atAirport() = fix(25.3217, 55.5210)
        Backend.start()
        online()
        val c = Robolectric.buildActivity(LandingActivity::class.java).setup()
        val a = c.get()
        val map = a.mAdapter.getItem(3) as MapFragment
        val ads = a.findViewById<ViewPager>(R.id.viewPagerAds)
        // Two 2.1 second advances must land on two different pages for the carousel to count as
        // turning.
        fun turns() = (1..2).map { advance(2100); ads.currentItem }.distinct().size == 2
        waitFor { a.supportFragmentManager.fragments.any { it is AdsFragment } }
        val img = a.supportFragmentManager.fragments.filterIsInstance<AdsFragment>().first().requireView().findViewById<View>(R.id.imgAds)
        // A press cancelled by the pager must not leave auto-scrolling stopped.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)) img.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        assertTrue(turns())

        val video = VideoAdFragment.newInstance(Gson().fromJson("""{"_id":"v","campaginType":"Video","postedUrl":"http://127.0.0.1/v.mp4"}""", AdsType::class.java))
        // A video ad added by hand so resume can be checked to restart playback.
        a.supportFragmentManager.beginTransaction().add(R.id.constrainLayoutAds, video).commitNow()
        c.pause().stop()
        // A fix at the airport while stopped must not set the map's geofence flag.
        atAirport()
        advance(100)
        assertFalse(map.mIsGeofence)
        c.restart().resume()
        // After resume the video is started again and the same fix now sets the flag.
        assertEquals(ShadowVideoView.START, shadowOf(video.requireView().findViewById<VideoView>(R.id.videoAds)).currentVideoState)
        atAirport()
        advance(100)
        assertTrue(map.mIsGeofence)

        c.pause().stop().destroy()
        // Once destroyed, the carousel no longer turns.
        assertFalse(turns())
    }

    /** L3: the Play Core stand-in reports no update, so no prompt. */
    @Test
    fun noUpdateNoPrompt() {
        launch()
        advance(100)
        // No alert dialog is shown after startup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /** L4: the Map page asks for location; granting registers the airport geofence. */
    @Test
    fun locationDialogRegistersGeofences() {
        val a = launch()
        // Opening the Map page shows the location dialog under the tag location.
        pager(a).currentItem = 3
        advance(100)
        val dialog = a.supportFragmentManager.findFragmentByTag("location") as LocationPermissionDialog
        dialog.requireView().findViewById<View>(R.id.btnGrandAccess).performClick()
        // The grant button requests permissions with code 67, delivered back below as all granted.
        assertEquals(67, shadowOf(a).lastRequestedPermission.requestCode)
        shadowOf(a.application).grantPermissions(*PERMISSIONS)
        a.onRequestPermissionsResult(67, PERMISSIONS, IntArray(PERMISSIONS.size) { PackageManager.PERMISSION_GRANTED })
        advance(100)
        assertTrue(!dialog.isAdded)
        // After the grant the dialog is removed and exactly one geofence is registered.
        assertEquals(listOf("Sharjah International Airport"), LocationServices.getGeofencingClient(a).geofences.map { it.requestId })
    }

    /** L4: with location granted, a fix at the airport turns "at the airport" on, one away turns it off. */
    @Test
    fun airportCheckFollowsLocation() {
        val fix = locationOn()
        val a = launch()
        val map = a.mAdapter.getItem(3) as MapFragment

        // A fix at the airport sets both the geo fence preference and the map's flag.
        fix(25.3217, 55.5210)
        advance(100)
        assertTrue(prefs().getBoolean("geo fence", false) && map.mIsGeofence)
        advance(6000) // the fused client takes a fix every 5 s at most
        // A fix away from the airport clears both.
        fix(25.20, 55.30)
        advance(100)
        assertTrue(!prefs().getBoolean("geo fence", true) && !map.mIsGeofence)
    }

    /** L5: a shared-flight link opens that flight's detail once the flights are loaded. */
    @Test
    fun sharedFlightLinkOpensDetail() {
        Backend.start()
        val now = System.currentTimeMillis()
        // Takes the first feed flight scheduled more than 30 minutes ahead; scheduleTime is epoch
        // milliseconds sent as a string.
        val id = backend("/flightsroute/getflightfeed")["flights"].asJsonArray.map { it.asJsonObject }
            .first { it["scheduleTime"].asString.toLong() > now + 30 * 60_000 }["id"].asString
        // The flightId query parameter names the flight; detail opens only once flights load, so
        // the test polls for a started activity.
        val a = launch(Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example?flightId=$id")))
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val started = shadowOf(a).nextStartedActivity
        assertEquals(FlightDetailActivity::class.java.name, started.component!!.className)
        assertEquals(id, (started.getSerializableExtra(Intent.EXTRA_TEXT) as com.briraria.sia.model.Flight).id)
        // while the app runs, Android hands a link to a new LandingActivity (onCreate), not to onNewIntent
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, a.packageManager.getActivityInfo(a.componentName, 0).launchMode)
    }

    /** L6: a live-location link asks to follow the sharer; an unknown link says it expired. */
    @Test
    fun sharedLocationLinkAsksToFollow() {
        Backend.start()
        // Asks the stub for a share link for a user, then launches with it as the userid
        // parameter.
        val link = backend("/userroute/getsharelink", """{"token":"app-token","user_id":"u-sara","user_name":"Sara Ali"}""")["url"].asString
        val a = launch(Intent(Intent.ACTION_VIEW, Uri.parse("http://links.example?userid=$link")))
        waitFor { a.permissionDialog.isAdded }
        assertTrue(a.permissionDialog.requireView().findViewById<TextView>(R.id.txtUser).text.contains("Sara Ali"))
        // The dialog shows the sharer's name and the initials of first and last name.
        assertEquals("SA", a.permissionDialog.requireView().findViewById<TextView>(R.id.txtInitial).text.toString())

        // An id the backend does not know ends in the expired-link toast.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("http://links.example?userid=nolink")))
        waitFor { ShadowToast.getTextOfLatestToast() == "Link is expire" }
    }

    /** L7: a pushed flight update opens its detail over the landing; an emergency opens the map. */
    @Test
    fun notificationsOpenDetailOrMap() {
        val app = RuntimeEnvironment.getApplication()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The service is fed data messages directly, so only the data payload drives it.
        val service = Robolectric.setupService(SharjahFirebaseMessagingService::class.java)
        val f = Gson().toJsonTree(flight("G9777")).asJsonObject.apply { addProperty("title", "Boarding"); addProperty("body", "Gate 12") }
        service.onMessageReceived(RemoteMessage.Builder("app").addData("updated", f.toString()).build())
        val intents = shadowOf(nm.allNotifications.single().contentIntent).savedIntents
        // The content intent holds LandingActivity then FlightDetailActivity, so the detail opens
        // over the landing page.
        assertEquals(listOf(LandingActivity::class.java.name, FlightDetailActivity::class.java.name), intents.map { it.component!!.className })

        service.onMessageReceived(RemoteMessage.Builder("app").addData("emergency", "1")
            .addData("title", "Emergency").addData("body", "Follow the signs").build())
        // After the emergency message exactly one notification is present, and its intent carries
        // emergency in EXTRA_TEXT.
        val emergency = shadowOf(nm.allNotifications.single().contentIntent).savedIntent
        assertEquals("emergency", emergency.getStringExtra(Intent.EXTRA_TEXT))
        // With the geo fence preference set, the emergency intent opens the map page: index 3 in
        // English and 0 in the reversed Arabic pager.
        prefs().edit().putBoolean("geo fence", true).commit()
        val a = launch(emergency)
        advance(300)
        assertEquals(3, pager(a).currentItem)
        LocaleManager.setNewLocale(app, "ar")
        try {
            val ar = launch(emergency)
            advance(300)
            assertEquals(0, pager(ar).currentItem)
        } finally {
            LocaleManager.setNewLocale(app, "en")
        }
    }
}
