/*
 * Drives the Map page of LandingActivity under Robolectric and checks what a traveller sees:
 * floors, the position dot, the directory, symbol filters, place sheets, routes, sharing,
 * emergency exits, beacon messages and the Wi-Fi/Bluetooth prompt. Position comes from the
 * simulated IndoorAtlas manager and is relayed through LocationService by `fix`, and floors come
 * from the simulated beacon list. `openMap` must run first, because it sets `activity`, `map` and
 * `controller`, and every other helper reads them. After each test, `reset` clears both
 * simulations so that one test's position or beacons cannot reach the next test.
 */
package com.briraria.sia.map

import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.services.LocationService
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.map.MapFragment
import com.briraria.sia.ui.map.MapPagerAdapter
import com.briraria.sia.ui.map.MapPresenter
import com.briraria.sia.ui.map.PERMISSIONS
import com.briraria.sia.ui.map.PoiFragment
import com.briraria.sia.ui.profile.SignUpDialog
import com.briraria.sia.waitFor
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.indooratlas.android.sdk.IALocation
import com.indooratlas.android.sdk.IALocationManager
import com.kontakt.sdk.android.ble.manager.ProximityManager
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import io.socket.client.IO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

/** The Map page's jobs (M1–M13), run through LandingActivity with the pager on the Map page. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    /**
     * Set by `openMap` and set again after `controller.recreate()` in m5 or a second `openMap` in
     * m13. Old references point at destroyed instances after either of these.
     */
    private lateinit var activity: LandingActivity
    private lateinit var map: MapFragment
    private lateinit var controller: org.robolectric.android.controller.ActivityController<LandingActivity>
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric built
     * for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The app's default preferences. Tests seed the login state here and read back `fav_ids`, the
     * share links, `is_speaking` and `airport_entry`.
     */
    private val prefs get() = PreferenceHelper.defaultPrefs(app)
    /**
     * Throws NullPointerException if read before the map has loaded. `openMap` waits until the
     * style has a floor layer, so reads after it find one.
     */
    private val mapbox: MapboxMap get() = map.mapboxMap!!
    private val style get() = mapbox.style!!

    @After
    fun reset() {
        // Both simulations are set through static calls on the library classes, so they would
        // otherwise outlive the test that set them.
        IALocationManager.resetSimulation()
        ProximityManager.setSimulatedIBeacons(emptyList())
    }

    /** Opens the app with location permissions held and pages to the Map, as a swipe does. */
    private fun openMap(intent: Intent? = null, page: Boolean = true) {
        // Started before the activity is built, so the requests the activity sends while it is
        // being created have a backend to reach.
        Backend.start()
        // Grants every entry of PERMISSIONS so that starting location does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(*PERMISSIONS)
        // `setup()` takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(LandingActivity::class.java, intent).setup()
        activity = controller.get()
        // `single()` fails the test unless the activity holds exactly one MapFragment.
        map = activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        // Index 3 is the Map page. m11 passes `page = false` to check that the app pages there by
        // itself.
        if (page) activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        // Waits for the two things the helpers rely on: loaded POIs for `poi()` and a ground-floor
        // layer for `style` and `features`.
        waitFor { map.poiList.isNotEmpty() && map.mapboxMap?.style?.getLayer("layer_floor_0") != null }
    }

    private fun <T : View> view(id: Int): T = map.requireView().findViewById(id)
    /**
     * Runs the main looper after the click so that work the click posted is done before the next
     * assertion.
     */
    private fun click(id: Int) = view<View>(id).performClick().also { idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Matches the English name exactly and throws NoSuchElementException when no place has it.
     */
    private fun poi(name: String) = map.poiList.first { it.poiMultilingual?.en?.name == name }
    /**
     * A null filter returns all of the source's features. The cast fails if the id names a source
     * that is not GeoJSON.
     */
    private fun features(sourceId: String) = (style.getSource(sourceId) as GeoJsonSource).querySourceFeatures(null)

    /** An IndoorAtlas fix, carried the way the platform would: PendingIntent → LocationService → broadcast. */
    private fun fix(lat: Double, lng: Double, floor: Int = 0) {
        IALocationManager.setSimulatedLocation(
            IALocation.Builder().withLatitude(lat).withLongitude(lng).withFloorLevel(floor).withAccuracy(4f).build())
        // Idling lets the manager deliver the fix, which shows up only as a started-service
        // intent.
        idle()
        var intent: Intent? = null
        // Drains every recorded service start and keeps the last one, so earlier or repeated
        // starts do not shadow the newest fix.
        while (true) intent = shadowOf(app).nextStartedService ?: break
        assertNotNull("IndoorAtlas started no LocationService", intent)
        // Robolectric only records `startService`, so the service is built with that intent and
        // `onStartCommand` is run by hand (flags 0, start id 1).
        Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1)
        // Exact double equality holds because the same values travel unchanged from the builder to
        // the fragment.
        waitFor { map.iaLocation?.latitude == lat && map.iaLocation?.longitude == lng }
    }

    private fun signIn() {
        // Only the preference state of a login is written; no sign-in request is made. The token
        // is stored as the object `{"success":true,"doc":<user>}`.
        val user = """{"_id":"u42","profile_pic":"","first_name":"Sara","last_name":"Ali","name":"Sara Ali"}"""
        // `apply()` writes to disk later but updates the in-memory preferences at once, so the
        // next read sees `is_login`.
        prefs.edit().putBoolean("is_login", true)
            .putString("Login_token_detail", """{"success":true,"doc":$user}""").apply()
    }

    private fun notificationTitles(): List<String?> {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // "android.title" is the extra key of a notification's title. A notification without a
        // title gives null.
        return shadowOf(nm).allNotifications.map { it.extras.getString("android.title") }
    }

    @Test
    fun m1_indoorMapFloorsAndBeaconFloor() {
        openMap()
        // The ground-floor style is the one loaded when the page first shows.
        assertEquals(app.getString(R.string.mapbox_style_sharjah), style.url)
        // first visible time: flown to the airport at zoom 17
        assertEquals(17.0, mapbox.cameraPosition.zoom, 0.0)
        assertEquals(25.321679, mapbox.cameraPosition.target!!.latitude, 1e-6)
        val ground = features("source_floor_0")
        // More than 10 features on the ground-floor source, each with `level` "0".
        assertTrue(ground.size > 10 && ground.all { it.getStringProperty("level") == "0" })
        // Category icons are registered under the drawable's resource id turned into a string.
        assertNotNull(style.getImage(R.drawable.food.toString()))

        // The first-floor button swaps the whole style URL, not just a layer.
        click(R.id.firstFloor)
        assertEquals(app.getString(R.string.mapbox_style_sharjah_first_floor), style.url)
        assertTrue(features("source_floor_1").run { size > 10 && all { it.getStringProperty("level") == "1" } })
        // The floor label under the floor buttons follows the chosen floor.
        assertEquals(app.getString(R.string.firstF), view<TextView>(R.id.initialText).text)

        // two ground-floor beacons outvote one first-floor beacon
        ProximityManager.setSimulatedIBeacons(listOf(ProximityManager.simulatedIBeacon("S101", 1),
            ProximityManager.simulatedIBeacon("S102", 2), ProximityManager.simulatedIBeacon("S587", 3)))
        // Idling delivers the simulated beacon scan to the map.
        idle()
        assertEquals(app.getString(R.string.mapbox_style_sharjah), style.url)
        assertEquals(app.getString(R.string.gf), view<TextView>(R.id.initialText).text)
        assertEquals(app.getString(R.string.msg_ground_floor), view<TextView>(R.id.txtMsg).text.toString())
        // With only first-floor beacons in range (S587 and S588), the vote moves the map to the
        // first floor.
        ProximityManager.setSimulatedIBeacons(listOf(ProximityManager.simulatedIBeacon("S587", 3),
            ProximityManager.simulatedIBeacon("S588", 4)))
        idle()
        assertEquals(app.getString(R.string.mapbox_style_sharjah_first_floor), style.url)
        // After the style reload, the first-floor layer exists under its own id.
        assertNotNull(style.getLayer("layer_floor_1"))
    }

    @Test
    fun m2_myPositionAndHeading() {
        openMap()
        fix(25.3217, 55.5208)
        // `single()` requires exactly one marker, the traveller's dot.
        val marker = mapbox.markers.single()
        assertEquals(25.3217, marker.position.latitude, 1e-9)
        // A second fix moves that same marker instead of adding another, since `single()` still
        // holds.
        fix(25.3218, 55.5209)
        assertEquals(55.5209, mapbox.markers.single().position.longitude, 1e-9)
        // back from another app: fixes reach the map again
        controller.pause().resume()
        fix(25.3219, 55.5207)
        assertEquals(25.3219, mapbox.markers.single().position.latitude, 1e-9)
        // heading turns the camera only while navigating (see M6)
        IALocationManager.setSimulatedHeading(90.0)
        idle()
        // The bearing stays 0 after a heading of 90 because no navigation is running.
        assertEquals(0.0, mapbox.cameraPosition.bearing, 0.0)
        // leaving the geofence stops positioning and removes the dot
        map.checkGeoFence(false)
        // Both the marker and the stored fix must be gone after leaving.
        assertTrue(mapbox.markers.isEmpty())
        assertNull(map.iaLocation)
    }

    @Test
    fun m3_directoryTabsSearchAndRow() {
        openMap()
        val pager = view<ViewPager>(R.id.mapViewPager)
        // Five tabs in this order: all places, Food & Drink, Shopping, Services and Utilities.
        // Each count below is checked against `poiList` filtered by the same category string.
        val tabs = (0 until 5).map { (pager.adapter as MapPagerAdapter).getItem(it) as PoiFragment }
        // Counts a tab's rows through its adapter, so no layout pass is needed.
        fun rows(i: Int) = tabs[i].requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi).adapter!!.itemCount
        assertEquals(map.poiList.size, rows(0))
        assertEquals(map.poiList.count { it.category == "Food & Drink" }, rows(1))
        assertEquals(map.poiList.count { it.category == "Shopping" }, rows(2))
        assertEquals(map.poiList.count { it.category == "Services" }, rows(3))
        assertEquals(map.poiList.count { it.category == "Utilities" }, rows(4))

        // An upper-case query is expected to match one Food & Drink place, in both the all tab and
        // the food tab and in none of the shopping tab.
        map.searchText("COSTA")
        waitFor { rows(0) == 1 }
        assertEquals(1, rows(1))
        assertEquals(0, rows(2))
        map.searchText("no such place")
        waitFor { rows(0) == 0 }
        // A query that matches nothing swaps the list for the "No Result found" text.
        assertEquals("No Result found", tabs[0].requireView().findViewById<TextView>(R.id.txtNoResult).text)
        // An empty query brings back the full list.
        map.searchText("")
        waitFor { rows(0) == map.poiList.size }

        val list = tabs[1].requireView().findViewById<RecyclerView>(R.id.recyclerViewPoi)
        // The list gets no real layout pass in the test, so it is measured and laid out by hand to
        // create child rows to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        idle()
        // A row in the directory opens the sheet in the map's child fragment manager, while a tap
        // on the map (m5) opens it in the activity's.
        val dialog = map.childFragmentManager.findFragmentByTag("PoiDetailDialog") as PoiDetailDialog
        // Expected to be the first Food & Drink row because the tab keeps `poiList` order.
        val first = map.poiList.first { it.category == "Food & Drink" }
        assertEquals(first.poiMultilingual!!.en.name, dialog.requireView().findViewById<TextView>(R.id.dialogTxtShopName).text)
    }

    @Test
    fun m4_foodAndShoppingSymbols() {
        openMap()
        // The ground-floor symbol layer, whose filter the category buttons change.
        val layer = style.getLayer("layer_floor_0") as SymbolLayer
        click(R.id.btnFoodDrink)
        // After one tap, the filter keeps only features whose `color` property is not "food".
        assertEquals("""["all", ["!=", ["get", "color"], "food"]]""", layer.filter.toString())
        // The filter changes and the camera stays where it was.
        assertEquals(25.321679, mapbox.cameraPosition.target!!.latitude, 1e-6)
        click(R.id.btnFoodDrink)
        // A second tap compares `level` with "food"; every ground-floor feature has level "0"
        // (m1), so none is hidden.
        assertEquals("""["all", ["!=", ["get", "level"], "food"]]""", layer.filter.toString())
        click(R.id.btnShopping)
        // Shopping uses the same shape of filter with "shop".
        assertEquals("""["all", ["!=", ["get", "color"], "shop"]]""", layer.filter.toString())
        // on the first floor the buttons filter that floor's own layer
        click(R.id.firstFloor)
        // The layer of the floor on show is filtered, not the ground floor's.
        click(R.id.btnFoodDrink)
        assertEquals("""["all", ["!=", ["get", "color"], "food"]]""", (style.getLayer("layer_floor_1") as SymbolLayer).filter.toString())
    }

    @Test
    fun m5_placeSheetFromMapTap() {
        openMap()
        val exchange = poi("Currency Exchange")
        // Zooming to 19 on the place puts its symbol under the point that the click below hits.
        mapbox.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(LatLng(exchange.lat!!, exchange.lng!!), 19.0))
        mapbox.performMapClick(LatLng(exchange.lat!!, exchange.lng!!))
        idle()
        // A tap on the map opens the sheet in the activity's fragment manager.
        var dialog = activity.supportFragmentManager.findFragmentByTag("PoiDetailDialog") as PoiDetailDialog
        assertEquals("Currency Exchange", dialog.requireView().findViewById<TextView>(R.id.dialogTxtShopName).text)

        // favourite: the heart is filled and the id kept once the backend accepts it
        dialog.requireView().findViewById<ImageView>(R.id.imgHeart).performClick()
        // `fav_ids` must hold exactly this place's id, so no other id has been stored.
        waitFor { prefs.getString("fav_ids", null) == exchange.id }

        // turned while the sheet is open: the sheet made again previews on the new Map page
        controller.recreate()
        // All three references are fetched again because recreate replaces the activity, its
        // MapFragment and the restored sheet.
        activity = controller.get()
        map = activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        dialog = activity.supportFragmentManager.findFragmentByTag("PoiDetailDialog") as PoiDetailDialog

        // route preview without an indoor fix: the sorry banner
        dialog.requireView().findViewById<View>(R.id.btnShowMap).performClick()
        idle()
        // No fix has been given in this test, so previewing a route shows the sorry banner.
        assertTrue(view<TextView>(R.id.txtMsg).text.startsWith("We are sorry"))

        // contact rows: dial and mail
        dialog = PoiDetailDialog.newInstance(map, exchange.copy(mobile_number = "065581111", email = "fx@example.com"), 0)
        dialog.show(activity.supportFragmentManager, "contact")
        idle()
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerViewPoiInfo)
        // Laid out by hand so that the rows exist as child views.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        rows.getChildAt(1).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        // The address is not in the URI; it travels in EXTRA_EMAIL.
        assertEquals("mailto:", mail.data.toString())
        assertEquals("fx@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun m6_routePreviewAndTurnByTurnWithVoice() {
        openMap()
        // A fix first, so the preview has an origin to route from.
        fix(25.3217, 55.5208)
        val dest = poi("Currency Exchange")
        map.preview(dest)
        idle()
        assertTrue(view<LinearLayout>(R.id.startNavigationLayout).isShown)
        assertEquals("Currency Exchange", view<TextView>(R.id.txtDestination).text)
        val steps = view<RecyclerView>(R.id.recyclerViewNavigation).adapter!!
        // At least two steps, such as a first instruction and the arrival.
        assertTrue(steps.itemCount >= 2)
        // a dotted route line drawn again under the same ids shows the new route
        val line = { lng: Double -> arrayListOf(Point.fromLngLat(55.5208, 25.3217), Point.fromLngLat(lng, 25.322)) }
        MapPresenter().addDottedLine(mapbox, "route_source", "route_layer", line(55.521))
        MapPresenter().addDottedLine(mapbox, "route_source", "route_layer", line(55.522))
        // After the second draw, the source holds one feature whose end longitude is 55.522, so
        // the second route replaced the first instead of being added.
        assertEquals(55.522, (features("route_source").single().geometry() as LineString).coordinates().last().longitude(), 0.0)

        click(R.id.btnStartNavigation)
        assertTrue(view<LinearLayout>(R.id.stopNavigationLayout).isShown)
        IALocationManager.setSimulatedHeading(120.0)
        idle()
        // While navigating, the camera bearing follows the heading of 120, unlike the idle case in
        // m2.
        assertEquals(120.0, mapbox.cameraPosition.bearing, 0.0)

        // voice on, then walk to the destination: the arrival step is spoken and navigation ends
        click(R.id.btnSpeak)
        // The voice button stores its state in preferences.
        assertTrue(prefs.getBoolean("is_speaking", false))
        // `tts` is private, so it is read by reflection to reach the shadow and its
        // `lastSpokenText`.
        val tts = shadowOf(map.javaClass.getDeclaredField("tts").apply { isAccessible = true }.get(map) as TextToSpeech)
        // 3 m before the end of the route the arrival step is announced; at the place navigation ends
        val path = SharjahApp.jarvis!!.routeDetail.getJSONArray("path")
        val a = path.getJSONObject(path.length() - 2)
        val b = path.getJSONObject(path.length() - 1)
        // t is the fraction of the last leg that lies 3 m short of its end. For a 20 m leg, t = 1
        // − 3/20 = 0.85.
        val t = 1 - 3.0 / LatLng(a.getDouble("lat"), a.getDouble("lng")).distanceTo(LatLng(b.getDouble("lat"), b.getDouble("lng")))
        // Interpolates linearly between the last two path points in degrees, to place the
        // traveller 3 m short of the end.
        fix(a.getDouble("lat") + t * (b.getDouble("lat") - a.getDouble("lat")), a.getDouble("lng") + t * (b.getDouble("lng") - a.getDouble("lng")))
        assertEquals("you have arrived at your location", tts.lastSpokenText)
        // Hearing the arrival step does not end navigation yet.
        assertTrue(view<LinearLayout>(R.id.stopNavigationLayout).isShown)
        // A fix on the place itself ends navigation and shows the arrived text.
        fix(dest.lat!!, dest.lng!!)
        assertEquals(app.getString(R.string.arrived_at), view<TextView>(R.id.txtGoing).text)
        assertTrue(!view<LinearLayout>(R.id.stopNavigationLayout).isShown)

        click(R.id.btnMute)
        // Mute writes `is_speaking` false. The default of true makes a missing key fail the check.
        assertTrue(!prefs.getBoolean("is_speaking", true))
    }

    @Test
    fun m7_limitedMobilityRoutes() {
        openMap()
        val jarvis = SharjahApp.jarvis!!
        // The origin fix for both routes to Gate 1.
        fix(25.322272, 55.521400)
        map.preview(poi("Gate 1"))
        idle()
        // The route length with the standard graph, kept to compare with the limited-mobility one.
        val standard = jarvis.routeDetail.getDouble("totalDistance")
        val fab = view<ExtendedFloatingActionButton>(R.id.extFabMobility)
        click(R.id.extFabMobility) // extends
        click(R.id.extFabMobility) // starts limited mobility
        assertEquals(app.getString(R.string.stop_mobility), fab.text)
        assertEquals(View.VISIBLE, view<LinearLayout>(R.id.limitedMobilityLayout).visibility)
        val limited = jarvis.routeDetail.getDouble("totalDistance")
        // The limited-mobility route must be more than 50 m longer.
        assertTrue("$limited > $standard", limited > standard + 50)
        click(R.id.extFabMobility); click(R.id.extFabMobility) // back to the standard routes
        assertEquals(app.getString(R.string.start_limited_mobility), fab.text)
        // Two more taps bring back the standard route length, to within 0.01.
        assertEquals(standard, jarvis.routeDetail.getDouble("totalDistance"), 0.01)
    }

    @Test
    fun m8_m9_shareAndStopSharing() {
        openMap()
        // Not signed in, so sharing asks for sign-up instead.
        click(R.id.shareLayout)
        assertTrue(map.childFragmentManager.fragments.any { it is SignUpDialog })

        // Sharing then needs both the login preferences and a fix.
        signIn()
        fix(25.3217, 55.5208)
        // The first tap only shows the prompt; the second requests a link.
        click(R.id.shareLayout)
        assertEquals(app.getString(R.string.tap_to_share), view<TextView>(R.id.shareText).text)
        click(R.id.shareLayout)
        // The short link is stored when the backend answers, so the test waits for it.
        waitFor { prefs.getString("share_link_short", null) != null }
        // Kept so the last check can show that a link existed before stopping cleared it.
        val link = prefs.getString("share_link_detail", null)!!
        assertTrue(prefs.getString("share_link_short", null)!!.isNotEmpty())
        view<View>(R.id.btnAcceptShare).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with the short link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(prefs.getString("share_link_short", null)!!))

        // M9: first tap shows the stop state, second stops
        click(R.id.shareLayout)
        assertEquals(app.getString(R.string.stop_sharing), view<TextView>(R.id.shareText).text)
        click(R.id.shareLayout)
        // Stopping clears the stored link detail and restores the prompt text.
        assertNull(prefs.getString("share_link_detail", null))
        assertEquals(app.getString(R.string.tap_to_share), view<TextView>(R.id.shareText).text)
        assertTrue(link.isNotEmpty())
    }

    @Test
    fun m10_friendsSharedLocation() {
        openMap()
        signIn()
        fix(25.3217, 55.5208)
        // The same two taps as in m8 start sharing.
        click(R.id.shareLayout); click(R.id.shareLayout)
        waitFor { prefs.getString("share_link_detail", null) != null }
        val link = prefs.getString("share_link_detail", null)!!
        // a follower on the same link sends a position; the app draws it as a peer layer
        val friend = IO.socket(app.getString(R.string.socket_url))
        // `finally` closes the follower even when an assertion fails.
        try {
            friend.connect()
            waitFor { friend.connected() }
            friend.emit("trackuserupdate", JSONObject().put("link", link).put("latitude", 25.3220)
                .put("longitude", 55.5210).put("floor", 1).put("user_id", "friend7").put("name", "Omar Said"))
            // The friend's layer is named by their `user_id`.
            waitFor { map.mapboxMap?.style?.getLayer("friend7") != null }
            // The source id is "source_peer_loc" followed by the user id.
            val peer = features("source_peer_loc" + "friend7").single()
            // The label is the first word of the name and the floor-1 label, on two lines.
            assertEquals("Omar\n1st floor", peer.getStringProperty("name"))
        } finally {
            friend.close()
        }
    }

    @Test
    fun m11_emergencyExitRoute() {
        // `commit()` writes synchronously, so the flag is set before the activity reads it.
        prefs.edit().putBoolean("geo fence", true).commit()
        // The "emergency" extra arrives with the intent, and `page = false` leaves paging to the
        // app.
        openMap(Intent(app, LandingActivity::class.java).putExtra(Intent.EXTRA_TEXT, "emergency"), page = false)
        // Runs the looper 300 ms ahead so that work the app posted with a delay runs before the
        // page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertEquals(3, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // the nearest of the backend's exits on the traveller's floor: the ground floor's east exit
        fix(25.3217, 55.5214)
        // The route to the exit starts on its own; the stop-navigation bar shows it is running.
        assertTrue(view<LinearLayout>(R.id.stopNavigationLayout).isShown)
        val dest = SharjahApp.jarvis!!.routeDetail.getJSONObject("destination")
        assertEquals(25.3217, dest.getDouble("lat"), 1e-9)
        // The exit chosen for a fix at longitude 55.5214 lies at 55.522589.
        assertEquals(55.522589, dest.getDouble("lng"), 1e-9)
    }

    @Test
    fun m12_beaconZoneMessages() {
        openMap()
        // The first zone beacon posts only the welcome notification.
        ProximityManager.setSimulatedIBeacons(listOf(ProximityManager.simulatedIBeacon("S168", 168)))
        idle()
        assertEquals(listOf(app.getString(R.string.geofence_wel_title)), notificationTitles())
        ProximityManager.setSimulatedIBeacons(listOf(ProximityManager.simulatedIBeacon("S587", 587)))
        idle()
        // A beacon of another zone adds that zone's message.
        assertTrue("Dine, Shop and Relax" in notificationTitles())
        val count = notificationTitles().size
        // the same zone again today: no second message
        ProximityManager.setSimulatedIBeacons(listOf(ProximityManager.simulatedIBeacon("S169", 169)))
        idle()
        assertEquals(count, notificationTitles().size)
        // The day of the first entry is kept in `airport_entry`.
        assertNotNull(prefs.getString("airport_entry", null))
    }

    @Test
    fun m13_bluetoothWifiPrompt() {
        // The geofence flag is set as in m11 before the map opens.
        prefs.edit().putBoolean("geo fence", true).commit()
        // Both radios are switched off before opening so that the prompt appears.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = false
        openMap()
        val dialog = map.childFragmentManager.findFragmentByTag("wifiBluetooth") as BottomSheetDialogFragment
        // The sheet's button turns Wi-Fi back on.
        dialog.requireView().findViewById<FrameLayout>(R.id.btnBluetoothWifi).performClick()
        idle()
        assertTrue(wifi.isWifiEnabled)

        // a device without Bluetooth is asked for Wi-Fi alone
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        wifi.isWifiEnabled = false
        // Builds a fresh activity, which replaces `activity`, `map` and `controller`.
        openMap()
        val sheet = map.childFragmentManager.findFragmentByTag("wifiBluetooth") as BottomSheetDialogFragment
        // Without Bluetooth, the prompt text asks only for Wi-Fi.
        assertEquals(app.getString(R.string.wifi_on), sheet.requireView().findViewById<TextView>(R.id.txtBluetoothWifi).text.toString())
        sheet.requireView().findViewById<FrameLayout>(R.id.btnBluetoothWifi).performClick()
        idle()
        assertTrue(wifi.isWifiEnabled)
    }
}
