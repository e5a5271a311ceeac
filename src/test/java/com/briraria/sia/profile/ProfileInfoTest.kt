/*
 * Checks that each row of the profile list opens its sheet and that the sheet shows or starts what
 * it should: the WiFi text, parking rates, the booking web view, the explore list, language
 * switching, contacts, the FAQ, the social links and the More sheet's entries. Rows are tapped by
 * adapter position through open, which awaits a child of the profile fragment. The More entries
 * are reached through more, which opens row 9 and then a row of its own list. Started activities
 * are taken from the application shadow one per call, so each check reads the intent its own tap
 * started. Lists are read only after real data has replaced the ShimmerAdapter.
 */
package com.briraria.sia.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.R
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.ui.profile.BPScanner.BarcodeScannerDialog
import com.briraria.sia.ui.profile.ProfileFragment
import com.briraria.sia.ui.profile.about.AboutDialog
import com.briraria.sia.ui.profile.al_diyafa_service.AlDiyafaServiceDialog
import com.briraria.sia.ui.profile.bookflight.BookFlightDialog
import com.briraria.sia.ui.profile.contact.ContactDialog
import com.briraria.sia.ui.profile.faq.FaqDialog
import com.briraria.sia.ui.profile.feedback.FeedBackDialog
import com.briraria.sia.ui.profile.feedback.ThanksDialog
import com.briraria.sia.ui.profile.language.LanguageDialogFragment
import com.briraria.sia.ui.profile.more.MoreDialogFragment
import com.briraria.sia.ui.profile.more.covidtest.CovidDialog
import com.briraria.sia.ui.profile.news.NewsFragment
import com.briraria.sia.ui.profile.prohibited.ProhibitedDialog
import com.briraria.sia.ui.profile.survey.WebLinkDialog
import com.briraria.sia.ui.profile.transportation.ParkingRateDialog
import com.briraria.sia.ui.profile.transportation.TransportDialog
import com.briraria.sia.ui.profile.wifi.WifiDialog
import com.briraria.sia.waitFor
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import android.os.SystemClock
import android.view.MotionEvent


@RunWith(RobolectricTestRunner::class)
class ProfileInfoTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Takes the next started intent off the queue; if nothing was started, the platform null fails
     * the non-null return type.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Row indexes used here: 1 WiFi, 2 transport, 3 booking, 4 the service sheet, 5 explore, 6
     * language, 7 contact, 8 FAQ, 9 More, 10 the social footer.
     */
    private inline fun <reified T : Fragment> ProfileFragment.open(row: Int): T {
        row(row).performClick()
        return awaitChild()
    }

    private fun Fragment.list(id: Int): RecyclerView {
        val list = v<RecyclerView>(id)
        // Waits until the list has items and its adapter is no longer the class named
        // ShimmerAdapter, so the rows hold data.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.adapter!!.javaClass.simpleName != "ShimmerAdapter" }
        return list
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Opens the More sheet, taps row [row] of its list and returns the More sheet's first child
     * once any of its children has a view.
     */
    private fun more(p: ProfileFragment, row: Int): Fragment {
        val more = p.open<MoreDialogFragment>(9)
        more.v<RecyclerView>(R.id.recyclerViewMore).rowAt(row).performClick()
        waitFor { more.childFragmentManager.fragments.any { it.view != null } }
        return more.childFragmentManager.fragments.first()
    }

    @Test
    fun wifiShowsTheAirportWifiText() {
        val (_, p) = openProfile()
        val wifi = p.open<WifiDialog>(1)
        // The text is filled after the sheet opens, so the test waits for it.
        waitFor { text(wifi.requireView(), R.id.txtWifi).contains("SHJ-Free-WiFi") }
    }

    @Test
    fun transportOpensParkingRatesChargedByDuration() {
        val (_, p) = openProfile()
        val transport = p.open<TransportDialog>(2)
        transport.v<View>(R.id.layoutParking).performClick()
        // The rates sheet is a child of the transport sheet.
        val rates = transport.awaitChild<ParkingRateDialog>()
        assertEquals("Car & SUVs", text(rates.v<RecyclerView>(R.id.recyclerViewParking).rowAt(0), R.id.txtName))
        val plus = rates.v<View>(R.id.btnPlus)
        val minus = rates.v<View>(R.id.btnMinus)
        fun shown() = text(rates.requireView(), R.id.txtTime) + "=" + text(rates.requireView(), R.id.txtPrice)
        minus.performClick()
        // Short term: minus at the start stays on the lowest step, 30 min for 11.
        assertEquals("30 min=11", shown())
        plus.performClick(); plus.performClick()
        // Two steps up reach 2 hours for 27.
        assertEquals("2 hours=27", shown())
        repeat(8) { plus.performClick() }
        // Eight more steps stop at the top step, 2 days for 200.
        assertEquals("2 day=200", shown())
        // At the top, plus is shown unselected and minus selected.
        assertTrue(!plus.isSelected && minus.isSelected)
        rates.v<RadioButton>(R.id.radioLongTerm).performClick()
        // Switching to long term goes back to the lowest step.
        assertEquals("30 min=11", shown())
        repeat(5) { plus.performClick() }
        // Five steps up reach 1 day for 95, and two more reach the long-term top, 30 days for
        // 2850.
        assertEquals("1 day=95", shown())
        repeat(2) { plus.performClick() }
        assertEquals("30 day=2850", shown())
        // Long term shows the penalty rate text as its detail.
        assertEquals(rates.getString(R.string.penality_rate), text(rates.requireView(), R.id.txtRateDetail))
    }

    @Test
    fun bookFlightLoadsTheBookingSiteOnly() {
        val (_, p) = openProfile()
        val book = p.open<BookFlightDialog>(3)
        // The first URL loaded into the web view is the booking home page.
        assertEquals("https://flights.example/home.jsf", shadowOf(book.v<WebView>(R.id.bookingWebView)).lastLoadedUrl)
        // back goes to the page before; on the first page it closes the sheet
        val web = shadowOf(book.v<WebView>(R.id.bookingWebView))
        // The shadow now reports a page to go back to.
        web.setCanGoBack(true)
        book.v<View>(R.id.btnBack).performClick()
        waitFor { true }
        // With history, back calls goBack exactly once and leaves the sheet open.
        assertTrue(book.isAdded && web.goBackInvocations == 1)
        // a drag within the sheet asks before closing, again after the question was closed with back
        val sheet = book.dialog!!.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        // Presses 4 px below the sheet's top edge, moves 15 and then 30 px down at 10 ms steps and
        // releases, all dispatched to the sheet's parent.
        fun drag() {
            val (x, y, t) = Triple(sheet.width / 2f, sheet.top + 4f, SystemClock.uptimeMillis())
            for ((i, dy) in listOf(0f, 15f, 30f).withIndex())
                (sheet.parent as View).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y + dy, 0))
            (sheet.parent as View).dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 30f, 0))
            waitFor { true }
        }
        drag()
        val question = ShadowDialog.getLatestDialog()
        // The drag shows a second dialog rather than closing the booking sheet.
        assertTrue(question !== book.dialog && question.isShowing)
        question.cancel()
        waitFor { !question.isShowing }
        drag()
        // After the first question is cancelled, a second drag shows a new dialog instance.
        assertTrue(ShadowDialog.getLatestDialog() !== question)
        // Without history, back closes the sheet.
        web.setCanGoBack(false)
        book.v<View>(R.id.btnBack).performClick()
        waitFor { !book.isAdded }
    }

    @Test
    fun alDiyafaShowsTheService() {
        val (_, p) = openProfile()
        val diyafa = p.open<AlDiyafaServiceDialog>(4)
        assertTrue(text(diyafa.requireView(), R.id.txtDiyafaDetail).isNotEmpty())
    }

    @Test
    fun exploreListsTourismAndOpensTheDetail() {
        val (_, p) = openProfile()
        val news = p.open<NewsFragment>(5)
        // The explore sheet's title comes from R.string.visit_shj.
        assertEquals(p.getString(R.string.visit_shj), text(news.requireView(), R.id.txtTitle))
        val row = news.list(R.id.recyclerViewNews).rowAt(0)
        val title = text(row, R.id.txtTitle)
        assertTrue(title.isNotEmpty())
        row.performClick()
        // The detail is added to the profile fragment's children under the tag
        // DetailDialogFragment, not to the explore sheet's.
        waitFor { p.childFragmentManager.findFragmentByTag("DetailDialogFragment")?.view != null }
        val detail = p.childFragmentManager.findFragmentByTag("DetailDialogFragment")!!
        // The detail shows the title of the tapped row.
        assertEquals(title, text(detail.requireView(), R.id.dialogTxtTitle))
    }

    @Test
    fun languageRowRelaunchesInTheChosenLanguage() {
        val (_, p) = openProfile()
        val languages = p.open<LanguageDialogFragment>(6)
        // Row 1 of the language list is the one that selects "ar", as the last assertion shows.
        languages.v<RecyclerView>(R.id.recyclerViewLanguage).rowAt(1).performClick()
        val relaunch = started()
        assertEquals(LandingActivity::class.java.name, relaunch.component!!.className)
        // Both flags are masked out and both must be set; other flags are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        assertEquals("ar", LocaleManager.getLanguage(app))
    }

    @Test
    fun languageSwitchReordersThePagesAndLocale() {
        Backend()
        // The locale is stored before the activity is built, so the activity starts in Arabic.
        LocaleManager.setNewLocale(app, "ar")
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals("ar", activity.resources.configuration.locales[0].language)
        // In Arabic the pager starts on page 1, and the page order runs the other way: Flight is
        // at 1 and Profile at 3.
        assertEquals(1, pager.currentItem)
        assertTrue(activity.mAdapter.fragmentList[3] is ProfileFragment)
        assertTrue(activity.mAdapter.fragmentList[1] is FlightFragment)
        // the app's own texts come from values-ar
        assertEquals("الرحلات", activity.mAdapter.getPageTitle(1))
        // openProfile would turn to page 0, so the Profile page is opened here by its Arabic
        // index.
        pager.currentItem = 3
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        waitFor { profile.adapter != null }
        // Row 1 of the profile list also shows its label from values-ar.
        assertEquals("واي فاي المطار", text(profile.row(1), R.id.txtNotif))
        LocaleManager.setNewLocale(app, "ru")
        // Setting "ru" is read back as "ru".
        assertEquals("ru", LocaleManager.getLanguage(app))
    }

    @Test
    fun contactRowDialsTheNumber() {
        val (_, p) = openProfile()
        val contact = p.open<ContactDialog>(7)
        contact.list(R.id.recyclerViewContact).rowAt(0).performClick()
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The first contact row dials its number through a tel: URI.
        assertEquals("tel:+97165550100", dial.data.toString())
    }

    @Test
    fun contactAndAboutSheetsClosedBeforeTheAnswer() {
        val (_, p) = openProfile()
        // The contact sheet that the row opens is the last DialogFragment of p, and it is closed
        // before its list arrives.
        closeWhileItsRequestRuns(p) { p.row(7).performClick() }
        val more = p.open<MoreDialogFragment>(9)
        // Row 5 of the More list opens the about sheet, closed while its request runs.
        closeWhileItsRequestRuns(more) { more.v<RecyclerView>(R.id.recyclerViewMore).rowAt(5).performClick() }
    }

    @Test
    fun faqListsAnswersAndLinksParkingRates() {
        val (_, p) = openProfile()
        val faq = p.open<FaqDialog>(8)
        val first = faq.list(R.id.recyclerViewFaq).rowAt(0)
        assertEquals("How early should I arrive for my flight?", text(first, R.id.txtFaqHeader))
        // The parking-rates link inside a FAQ answer opens ParkingRateDialog as a child of the FAQ
        // sheet.
        first.findViewById<View>(R.id.layoutParkingRates).performClick()
        faq.awaitChild<ParkingRateDialog>()
    }

    @Test
    fun prohibitedItemsSearchAndDetail() {
        val (_, p) = openProfile()
        val prohibited = more(p, 1) as ProhibitedDialog
        val list = prohibited.list(R.id.recyclerViewFaq)
        // The full count before any query is typed.
        val all = list.adapter!!.itemCount
        prohibited.v<EditText>(R.id.etSearch).setText("liquids")
        // Filtering is applied after the text changes, so the test waits for the single match.
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("Liquids over 100 ml", text(list.rowAt(0), R.id.txtContent))
        prohibited.v<EditText>(R.id.etSearch).setText("")
        // Clearing the query brings the full list back at once.
        assertEquals(all, list.adapter!!.itemCount)
        // the same query typed again, after a pause, filters again; "(" is searched as plain text
        Thread.sleep(400)
        prohibited.v<EditText>(R.id.etSearch).setText("liquids")
        waitFor { list.adapter!!.itemCount == 1 }
        prohibited.v<EditText>(R.id.etSearch).setText("(")
        // After "(" the count returns to the full count taken before filtering.
        waitFor { list.adapter!!.itemCount == all }
        list.rowAt(0).performClick()
        val host = p.child<MoreDialogFragment>()!!
        // The item's detail opens as a child of the More sheet under the tag DetailDialogFragment.
        waitFor { host.childFragmentManager.findFragmentByTag("DetailDialogFragment")?.view != null }
    }

    @Test
    fun feedbackFormChecksTheCommentAndSendsTheReview() {
        val (_, p) = openProfile()
        val form = more(p, 3) as FeedBackDialog
        form.v<View>(R.id.btnSendFeedback).performClick()
        // Sending an empty comment shows the empty-field error.
        assertEquals(form.getString(R.string.feedback_error_empty), text(form.requireView(), R.id.txtFeedbackError))
        form.v<EditText>(R.id.etFeedback).setText("Quick security lines today")
        // a photo picked from the gallery goes with the review as its uploaded link
        val photo = Uri.parse("content://media/external/images/media/7")
        // A 4×4 PNG encoded in memory becomes the bytes of the picked photo.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The content resolver returns those bytes for the photo's URI.
        shadowOf(form.requireContext().contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        form.v<View>(R.id.btnAddImage).performClick()
        val a = form.requireActivity()
        // Answers the picker that add-image started, returning the photo URI as the result data.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        form.v<View>(R.id.btnSendFeedback).performClick()
        // Sending the review opens the greeting as a child of the form.
        form.awaitChild<ThanksDialog>()
        val reviews = JSONObject(stub("/stub/reviews")).getJSONArray("data")
        // The backend holds exactly one review with this comment.
        val review = (0 until reviews.length()).map { reviews.getJSONObject(it) }.single { it.getString("comment") == "Quick security lines today" }
        // Its image link lies under the backend's uploads path, with a png or jpg name.
        assertTrue(review.getString("image"), review.getString("image").matches(Regex("$base/uploads/\\w+\\.(png|jpg)")))
    }

    @Test
    fun socialLinksTryTheAppThenTheBrowser() {
        val (_, p) = openProfile()
        val social = p.row(10)
        // The footer row also shows the app version.
        assertTrue(text(social, R.id.textVersion).endsWith("2.2.12"))
        social.findViewById<View>(R.id.imgTwitter).performClick()
        var open = started()
        // With activity checking off, the first intent that starts is the one aimed at the app's
        // package.
        assertEquals("com.twitter.android", open.`package`)
        assertEquals("https://twitter.com/examplehub", open.dataString)

        // With checking on, an intent that no activity resolves fails to start. The app-package
        // intent is not resolvable, while the plain view intent resolves to the registered
        // browser, so the expected start carries no package.
        shadowOf(app).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/examplehub")), browser)
        social.findViewById<View>(R.id.imgYoutube).performClick()
        open = started()
        assertNull(open.`package`)
        assertEquals("https://www.youtube.com/examplehub", open.dataString)
    }

    @Test
    fun boardingPassScanOpensTheMatchingFlight() {
        // With the camera permission granted, the scanner starts capturing instead of requesting
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var (a, p) = openProfile()
        fun flights() = a.supportFragmentManager.fragments.filterIsInstance<FlightFragment>().single()
            .also { f -> waitFor { !f.flightList.isNullOrEmpty() } }.flightList!!
        // Only flights whose number part after the space has three characters are used.
        val f = flights().first { it.flightName.split(" ")[1].length == 3 }
        val (airline, number) = f.flightName.split(" ")
        // IATA boarding pass: name to 22, PNR to 30, then origin, destination, airline, flight number
        fun pass(from: String) = "M1" + "ALI/SARA".padEnd(20) + "E" + "ABC123 " + from + f.destination +
            airline.padEnd(3) + number.padStart(4, '0').padEnd(5) + "112Y012A0001 100"
        fun scan(text: String) {
            // Row 0 of the More list opens the scanner, which starts CaptureActivity.
            val scanner = more(p, 0) as BarcodeScannerDialog
            val capture = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(CaptureActivity::class.java.name, capture.component!!.className)
            // Answers the capture activity with the text as a PDF_417 result.
            shadowOf(a).receiveResult(capture, Activity.RESULT_OK,
                Intent().putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "PDF_417"))
            // Waits until the scanner sheet is removing, detached or without a dialog.
            waitFor { scanner.isRemoving || scanner.isDetached || scanner.dialog == null }
        }
        scan(pass(f.origin))
        val detail = started()
        assertEquals(FlightDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen receives the matching Flight in EXTRA_TEXT, the same flight by id.
        assertEquals(f.id, (detail.getSerializableExtra(Intent.EXTRA_TEXT) as Flight).id)
        // another origin, or a code too short for the fields, finds no flight
        scan(pass("XXX"))
        // With an unknown origin, the fields parse but no flight matches, and the toast ends with
        // a period.
        assertEquals("Can't find a flight for this barcode.", ShadowToast.getTextOfLatestToast())
        // Cutting the pass to 40 characters stops one character into the flight number field,
        // which starts at 39, and this gives the toast without a period.
        scan(pass(f.origin).take(40))
        assertEquals("Can't find a flight for this barcode", ShadowToast.getTextOfLatestToast())
        // in Arabic the pages run the other way round; the scan still reads the Flight page
        LocaleManager.setNewLocale(app, "ar")
        // The activity is reopened in Arabic, replacing both a and p.
        openProfile().let { a = it.first; p = it.second }
        // Waits for the flight list to load before scanning again.
        flights()
        scan(pass(f.origin))
        assertEquals(f.id, (started().getSerializableExtra(Intent.EXTRA_TEXT) as Flight).id)
    }

    @Test
    fun boardingPassScanClosesWhenThePermissionRequestIsCancelled() {
        val (a, p) = openProfile()
        val scanner = more(p, 0) as BarcodeScannerDialog
        // an interrupted request comes back with no results
        a.onRequestPermissionsResult(shadowOf(a).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        waitFor { !scanner.isAdded }
    }

    @Test
    fun customerFeedbackLinkOpensInTheSheet() {
        val (_, p) = openProfile()
        val link = more(p, 2) as WebLinkDialog
        assertEquals(link.getString(R.string.more_customer_feedback), text(link.requireView(), R.id.txtFlghtTracker))
        // The sheet titles itself from R.string.more_customer_feedback and loads
        // R.string.cust_feedback_link.
        assertEquals(link.getString(R.string.cust_feedback_link), shadowOf(link.v<WebView>(R.id.webViewFlightTracker)).lastLoadedUrl)
    }

    @Test
    fun covidSheetLinksDialsAndMails() {
        val (a, p) = openProfile()
        val covid = more(p, 4) as CovidDialog
        assertEquals(covid.getString(R.string.covid_test_message), text(covid.requireView(), R.id.covid_message))
        covid.v<View>(R.id.covid_message_two).performClick()
        // The link opens a WebLinkDialog in the activity's fragment manager, not as a child of the
        // COVID sheet.
        waitFor { a.supportFragmentManager.fragments.filterIsInstance<WebLinkDialog>().any { it.view != null } }
        val link = a.supportFragmentManager.fragments.filterIsInstance<WebLinkDialog>().single()
        assertEquals(covid.getString(R.string.covid_test_link), shadowOf(link.v<WebView>(R.id.webViewFlightTracker)).lastLoadedUrl)
        covid.v<View>(R.id.phone_number_one).performClick()
        // The first phone number is dialled through a tel: URI.
        assertEquals(Intent.ACTION_DIAL to "tel:055550100", started().let { it.action to it.dataString })
        covid.v<View>(R.id.email_id).performClick()
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, and it is
        // addressed to one recipient.
        val mail = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("medical@airport.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun aboutListsTheAppAndPrivacyTexts() {
        val (_, p) = openProfile()
        val about = more(p, 5) as AboutDialog
        val list = about.list(R.id.recyclerViewAbout)
        // Row 0 holds the app's own about text and row 1 holds the privacy text.
        assertEquals(about.getString(R.string.about_app), text(list.rowAt(0), R.id.txtAboutTitle))
        assertTrue(text(list.rowAt(0), R.id.txtAboutDetail).startsWith("Sharjah International Airport"))
        assertEquals(about.getString(R.string.privacy), text(list.rowAt(1), R.id.txtAboutTitle))
    }
}

/**
 * File-private copy of the same helper in ProfileAccountTest.
 */
private fun Backend() = com.briraria.sia.Backend.start()
