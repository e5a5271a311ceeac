package com.briraria.sia.assistant

import android.Manifest
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.chat.ChatFragment
import com.briraria.sia.ui.chat.ChatListAdapter
import com.briraria.sia.ui.flight.FlightFragment
import com.briraria.sia.ui.profile.ProfileFragment
import com.briraria.sia.ui.profile.prohibited.ProhibitedDialog
import com.briraria.sia.ui.profile.transportation.ParkingRateDialog
import com.briraria.sia.views.CustomViewPager
import com.briraria.sia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class ChatAssistantTest {

    /**
     * Set by open() and reused by reopen() and the assertions.
     */
    private lateinit var activity: LandingActivity
    private lateinit var pager: CustomViewPager
    private lateinit var profile: ProfileFragment

    private fun open(): ChatFragment {
        activity = startApp().get()
        pager = activity.findViewById(R.id.viewPager)
        // single() fails the test unless exactly one ProfileFragment is attached.
        profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        return reopen()
    }

    private fun reopen(): ChatFragment {
        profile.requireView().findViewById<View>(R.id.fabChat).performClick()
        settle()
        // A chat closed earlier can still be listed while being removed, so only the one that is
        // added and not removing counts.
        return profile.childFragmentManager.fragments.filterIsInstance<ChatFragment>().single { it.isAdded && !it.isRemoving }
    }

    private fun ChatFragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)
    private fun ChatFragment.rows() = (list().adapter as ChatListAdapter).currentList

    /** What the chat shows: "component:text", poi and flight cards by the name on the card. */
    private fun ChatFragment.shown() = rows().map {
        // Text rows read as "component:msg", for example "nlp:Hi there." or "user:12".
        when (val item = it.searchedItem) {
            is PoiDetail -> "poi:" + item.poiMultilingual?.en?.name
            is Flight -> "flight:" + item.flightName
            else -> it.component + ":" + it.msg
        }
    }

    /** The quick-reply buttons, each scrolled into view. */
    private fun ChatFragment.buttons(): List<View> {
        val bar = requireView().findViewById<RecyclerView>(R.id.recyclerViewQuickReply)
        // A hidden bar counts as no quick replies, so replies() returns an empty list.
        if (bar.visibility != View.VISIBLE) return emptyList()
        return (0 until bar.adapter!!.itemCount).map {
            // RecyclerView binds only the rows in view, so each one is scrolled to before its
            // holder is read.
            bar.scrollToPosition(it)
            settle()
            bar.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    private fun ChatFragment.replies() = buttons().map { it.findViewById<TextView>(R.id.btnQuickReply).text.toString() }

    private fun ChatFragment.reply(text: String) {
        // single() fails if the label is missing or appears twice.
        buttons().single { it.findViewById<TextView>(R.id.btnQuickReply).text == text }.performClick()
        settle()
    }

    /** Types and sends, then waits for the NLP stand-in's answer to be shown. */
    private fun ChatFragment.say(text: String, answered: (List<String>) -> Boolean) {
        requireView().findViewById<EditText>(R.id.etNotiSearchField).setText(text)
        requireView().findViewById<View>(R.id.btnSend).performClick()
        // Polls the rows with the main looper running until the predicate holds or waitFor times
        // out.
        waitFor { answered(shown()) }
        settle()
    }

    /** The last row is really drawn by the list, not only held by the adapter. */
    private fun ChatFragment.lastRowDrawn(): View {
        // Scrolled first so that the last row has a bound view holder.
        list().scrollToPosition(rows().size - 1)
        settle()
        return list().findViewHolderForAdapterPosition(rows().size - 1)!!.itemView
    }

    @Test
    fun profileChatButtonAnswersTypedAndSpokenQuestions() {
        val chat = open()
        // Only the first row is checked; later rows do not matter here.
        assertEquals(listOf("nlp:Hi there."), chat.shown().take(1))
        assertEquals(listOf("Open Airport Map", "Navigate to Flight list", "Parking Rate",
            activity.getString(R.string.prohibited), "Gate Location"), chat.replies())

        val flights = pager.adapter!!.instantiateItem(pager, 2) as FlightFragment
        // The first flight the Flight page holds, so the question names a flight that exists.
        val wanted = flights.flightList!!.first()
        chat.say("Where is flight ${wanted.flightName}") { it.any { row -> row.startsWith("flight:") } }
        assertTrue(chat.shown().containsAll(listOf("user:Where is flight ${wanted.flightName}", "nlp:Here is what I found")))
        assertTrue(chat.shown().last().startsWith("flight:" + wanted.flightName))

        // Granted before the voice button is pressed, since the chat records audio.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chat.requireView().findViewById<View>(R.id.btnVoice).performClick()
        settle()
        // The recognizer the chat most recently created.
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
            recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL))
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.recogProgView).visibility)
        assertEquals("Listening", chat.requireView().findViewById<TextView>(R.id.recogText).text.toString())
        // A partial result only updates the listening text.
        recognizer.triggerOnPartialResults(heard("where is the"))
        assertEquals("where is the", chat.requireView().findViewById<TextView>(R.id.recogText).text.toString())
        recognizer.triggerOnResults(heard("where is the gate"))
        waitFor { chat.shown().last() == "nlp:Are you looking for" }
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.recogProgView).visibility)
        assertEquals(listOf("Smart Gate", "Departure Gate", "Immigration Gate", "Exit Gate"), chat.replies())

        // "Departure Gate" asks for a number; the next spoken number is searched as "gate <n>"
        chat.reply("Departure Gate")
        assertEquals("nlp:Please provide Gate Number", chat.shown().last())
        // Spoken while the chat waits for a gate number, so it is searched and a "Gate 12" card is
        // shown.
        recognizer.triggerOnResults(heard("12"))
        settle()
        assertEquals(listOf("user:12", "nlp:Here is what I found", "poi:Gate 12"), chat.shown().takeLast(3))
        // a recogniser error only hides the listening bars
        chat.requireView().findViewById<View>(R.id.btnVoice).performClick()
        settle()
        // The bars are hidden even though nothing was recognised.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.recogProgView).visibility)
    }

    @Test
    fun quickRepliesOpenDialogsAndPagesAndPlaceCardsShowTheMap() {
        var chat = open()
        chat.reply("Parking Rate")
        // The dialog is hosted by the chat's own child fragment manager.
        assertTrue(chat.childFragmentManager.fragments.any { it is ParkingRateDialog })
        assertEquals("nlp:Opening Parking Card", chat.shown().last())

        // an answer the stand-in does not understand brings the quick replies back
        chat.say("blah blah") { it.last().startsWith("text:Sorry, I did not understand") }
        // Only three replies come back after a misunderstood answer, not the five shown at the
        // start.
        assertEquals(listOf("Open Airport Map", "Navigate to Flight list", "Parking Rate"), chat.replies())
        chat.reply("Navigate to Flight list")
        // In left-to-right order, the Flight page is at index 2.
        assertEquals(2, pager.currentItem)
        // Moving to another page closes the chat.
        assertTrue(profile.childFragmentManager.fragments.none { it is ChatFragment && it.isAdded })
        // the closed chat has let its speech recognizer go
        assertTrue(Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed)

        // The test goes back to the profile page, where the chat button is, before reopening.
        pager.currentItem = 0
        settle()
        chat = reopen()
        chat.reply(activity.getString(R.string.prohibited))
        assertTrue(chat.childFragmentManager.fragments.any { it is ProhibitedDialog })
        chat.say("I want a coffee at Costa Coffee") { it.last() == "poi:Costa Coffee" }
        // The card must be laid out, not only held by the adapter, for its text and click to be
        // checked.
        assertEquals("Costa Coffee", chat.lastRowDrawn().findViewById<TextView>(R.id.txtPoi).text.toString())
        chat.lastRowDrawn().performClick()
        settle()
        val detail = profile.childFragmentManager.findFragmentByTag("PoiDetailDialog") as PoiDetailDialog
        detail.requireView().findViewById<View>(R.id.btnShowMap).performClick()
        settle()
        // Showing the map opens page 3 and closes the chat.
        assertEquals(3, pager.currentItem)
        assertTrue(profile.childFragmentManager.fragments.none { it is ChatFragment })

        // "Gate Location" names itself, then asks for the gate's number
        pager.currentItem = 0
        settle()
        chat = reopen()
        chat.reply("Gate Location")
        // The expected reply ends with a space.
        assertEquals(listOf("nlp:Navigation to Gate Location ", "user:Gate Location", "nlp:Please provide Gate Number"), chat.shown().takeLast(3))
    }

    /** In Arabic the pages run the other way round: the chat still finds places and flights and opens the Flight page. */
    @Test
    fun arabicFindsAndOpensTheReversedPages() {
        // Set before open() so that the activity starts in Arabic.
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), "ar")
        val chat = open()
        chat.say("I want a coffee at Costa Coffee") { it.last() == "poi:Costa Coffee" }
        val wanted = activity.supportFragmentManager.fragments.filterIsInstance<FlightFragment>().single().flightList!!.first()
        chat.say("Where is flight ${wanted.flightName}") { it.last().startsWith("flight:" + wanted.flightName) }
        chat.say("blah blah") { it.last().startsWith("text:Sorry, I did not understand") }
        chat.reply("Navigate to Flight list")
        // With the pages reversed, the Flight page is at index 1 instead of 2.
        assertEquals(1, pager.currentItem)
    }

    /**
     * Builds a results Bundle in the shape the recognizer callbacks carry: one candidate under
     * RESULTS_RECOGNITION.
     */
    private fun heard(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }
}
