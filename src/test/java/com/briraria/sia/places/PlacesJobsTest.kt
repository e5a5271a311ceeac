package com.briraria.sia.places

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.Backend
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.landing.advance
import com.briraria.sia.landing.backend
import com.briraria.sia.landing.launch
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ShjLocal
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.places.PlacesAdapter
import com.briraria.sia.ui.places.PlacesFragment
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlacesJobsTest {

    private val food = listOf("Costa Coffee", "Food Court", "Fresh Juice Bar", "Shawarma Corner", "Arabian Bakery")
    private val shops = listOf("Sharjah Duty Free", "Book Store", "Electronics Shop", "Souvenir Shop", "Pharmacy")

    /** LandingActivity switched to the Places page once the places and their ads have arrived (as a user who swipes there). */
    private fun openPlaces(): Pair<LandingActivity, PlacesFragment> {
        val a = launch()
        val f = a.mAdapter.getItem(1) as PlacesFragment
        waitFor { f.placesList.size == 2 && f.placesList[0].type == "Ads" }
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        advance(100)
        return a to f
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PlacesFragment.poiRow() = placesList.single { it.type == "poi" }.data!!.map { it.poiMultilingual!!.en.name }
    private fun PlacesFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun PlacesFragment.type(text: String) = requireView().findViewById<EditText>(R.id.etSearchPlace).setText(text)

    /** A row of a list on screen, after the pending layout. */
    private fun RecyclerView.row(i: Int): RecyclerView.ViewHolder {
        advance(100)
        return findViewHolderForAdapterPosition(i) ?: run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            findViewHolderForAdapterPosition(i)!!
        }
    }

    private fun gridRow(f: PlacesFragment, i: Int): View {
        val rows = f.requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces)
        return rows.row(1).itemView.findViewById<RecyclerView>(R.id.recyclerViewSharjah).row(i).itemView
    }

    private fun openDetail(a: LandingActivity, f: PlacesFragment, i: Int): PoiDetailDialog {
        gridRow(f, i).performClick()
        advance(100)
        return a.supportFragmentManager.findFragmentByTag("PoiDetailDialog") as PoiDetailDialog
    }

    /** P1: Food & Drink first, with its ad row; ad views and clicks go to the ads socket; a card opens its detail. */
    @Test
    fun browseFoodWithAds() {
        val (a, f) = openPlaces()
        assertEquals(food, f.poiRow())
        assertEquals("Costa Coffee", gridRow(f, 0).text(R.id.poiName))

        val adPager = f.requireView().findViewById<RecyclerView>(R.id.recyclerViewPlaces).row(0).itemView.findViewById<ViewPager>(R.id.viewPagerAd)
        assertEquals(2, adPager.adapter!!.count)
        adPager.currentItem = 1
        waitFor { backend("/stub/analytics")["totals"].asJsonObject.has("ad-foodcourt") }
        adPager.findViewById<View>(R.id.imgViewPagerAds).performClick()
        waitFor { backend("/stub/analytics")["data"].asJsonArray.any { it.asJsonObject["click"].asInt == 1 } }

        val detail = openDetail(a, f, 0)
        assertEquals("Costa Coffee", detail.requireView().text(R.id.dialogTxtShopName))
    }

    /** Category grouping: each button shows exactly its category, with that category's ads. */
    @Test
    fun categoriesGroupPlaces() {
        val (_, f) = openPlaces()
        f.click(R.id.btnShopping)
        assertEquals(shops, f.poiRow())
        assertEquals(listOf("ad-perfume"), f.placesList[0].adType!!.map { it._id })
        assertTrue(f.requireView().findViewById<View>(R.id.btnShopping).isActivated)
        f.click(R.id.btnOffer)
        assertEquals(listOf("20% off perfumes", "Free pastry with coffee", "Lounge day pass deal"), f.poiRow())
        assertEquals(listOf("ad-lounge-offer"), f.placesList[0].adType!!.map { it._id })
        f.click(R.id.btnFoodDrink)
        assertEquals(food, f.poiRow())
        // a card that showed a shop and is bound again to a gate shows no category
        val cards = PlacesAdapter(f, ArrayList(listOf("Book Store", "Gate 1").map { n -> f.poiList!!.first { it.poiMultilingual!!.en.name == n } }))
        val card = cards.createViewHolder(f.requireView() as ViewGroup, 0)
        cards.bindViewHolder(card, 0); cards.bindViewHolder(card, 1)
        assertEquals("", card.view.text(R.id.category))
    }

    /** P2: search by name within the chosen category; no match shows the empty state. */
    @Test
    fun searchWithinCategory() {
        val (_, f) = openPlaces()
        f.type("COFFEE ")
        waitFor { f.poiRow() == listOf("Costa Coffee") }
        f.type("Duty")
        waitFor { f.requireView().findViewById<View>(R.id.constraintLayoutEmptyPlaces).visibility == View.VISIBLE }
        assertTrue(f.requireView().text(R.id.textErrorMsg).contains("Duty"))
        f.type("")
        waitFor { f.poiRow() == food }
    }

    /** Search in either language: the Arabic name finds a place; a place without Arabic names is found by its English one; one without an English name is passed over. */
    @Test
    fun searchFindsArabicOrEnglish() {
        val (_, f) = openPlaces()
        val places = ArrayList(f.poiList!!.map { p ->
            when (p.poiMultilingual!!.en.name) {
                "Costa Coffee" -> p.copy(poiMultilingual = p.poiMultilingual!!.copy(ar = ShjLocal(null, null, "كوستا كافيه")))
                "Food Court" -> p.copy(poiMultilingual = p.poiMultilingual!!.copy(ar = null))
                "Shawarma Corner" -> p.copy(poiMultilingual = p.poiMultilingual!!.copy(en = ShjLocal(null, null, null)))
                else -> p
            }
        })
        f.placesList.clear()
        f.poiData(places)
        f.type("كوستا")
        waitFor { f.poiRow() == listOf("Costa Coffee") }
        f.type("court")
        waitFor { f.poiRow() == listOf("Food Court") }
    }

    /** P3: the favourites sheet lists this device's favourites from the backend. */
    @Test
    fun favouritesSheetListsFavourites() {
        Backend.start()
        val device = CommonUtils.getDeviceId(RuntimeEnvironment.getApplication())
        val id = backend("/poisroute/getpois", """{"appname":"sharjah","token":"app-token"}""")["data"].asJsonArray
            .map { it.asJsonObject }.first { it["name"].asString == "Sharjah Duty Free" }["_id"].asString
        backend("/favouriteroute/addfavourites", """{"appname":"sharjah","uniqueId":"$device","refid":"$id","storedType":"poi"}""")
        val (_, f) = openPlaces()
        val favs = f.requireView().findViewById<RecyclerView>(R.id.recyclerViewFavList)
        waitFor { favs.visibility == View.VISIBLE }
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.emptyStateLayout).visibility)
        assertEquals("Sharjah Duty Free", favs.row(0).itemView.text(R.id.poiName))
    }

    /** Runs [block] with an uncaught exception on the main thread failing the test, as it would end the app. */
    private fun failOnCrash(block: () -> Unit) {
        val main = Thread.currentThread()
        val before = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, e -> throw e }
        try { block() } finally { main.uncaughtExceptionHandler = before }
    }

    /** P4: the heart in a place's detail adds it to the favourites, and a second tap removes it, also when the detail is closed before the answer. */
    @Test
    fun heartAddsAndRemovesFavourite() {
        val (a, f) = openPlaces()
        val detail = openDetail(a, f, 1)
        val device = CommonUtils.getDeviceId(a)
        fun favs() = backend("/favouriteroute/getfavourite", """{"appname":"sharjah","uniqueId":"$device"}""")["data"].asJsonArray.map { it.asJsonObject["name"].asString }
        val prefs = PreferenceHelper.defaultPrefs(a)
        detail.requireView().findViewById<View>(R.id.imgHeart).performClick()
        waitFor { !prefs.getString("fav_ids", null).isNullOrEmpty() }
        assertTrue("Food Court" in favs())
        detail.requireView().findViewById<View>(R.id.imgHeart).performClick()
        detail.dismiss()
        failOnCrash { waitFor { prefs.getString("fav_ids", null) == "" } }
        assertTrue("Food Court" !in favs())
    }

    /** P5: a place's phone row opens the dialler, its e-mail row the mail app. */
    @Test
    fun contactRowsDialAndMail() {
        val (a, f) = openPlaces()
        val contacts = openDetail(a, f, 0).requireView().findViewById<RecyclerView>(R.id.recyclerViewPoiInfo)
        contacts.row(0).itemView.performClick()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+97165550120", dial.dataString)
        contacts.row(1).itemView.performClick()
        val mail = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("cafe_costa@airport.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // a device without a mail app: the row opens nothing
        shadowOf(a.application).checkActivities(true)
        contacts.row(1).itemView.performClick()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** The page's view made again (detached and attached): one places row, and the old view no longer watches the window. */
    @Test
    fun viewMadeAgainKeepsOnePlacesRow() {
        val (a, f) = openPlaces()
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        a.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        val before = f.poiList
        a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        waitFor { f.poiList !== before }
        assertEquals(food, f.poiRow())
    }
}
