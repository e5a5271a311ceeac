/*
 * Supplies the chat screen with its fixed content and sends user messages to the chat API.
 * getIntent builds a request from the app name, device id, language and message and runs it on the
 * IO scheduler. On the main thread it passes a non-empty reply to the view, or the error text to
 * showMessage. The other builders return the greeting, the quick-reply messages and a map from
 * reply labels to a reply text and code. Methods that read mView's context force-unwrap it, so
 * they throw NullPointerException unless a view with a context is attached.
 */
package com.briraria.sia.ui.chat

import com.briraria.sia.R
import com.briraria.sia.api.ApiChat
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.ComponentData
import com.briraria.sia.model.NlpChatModel
import com.briraria.sia.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChatPresenter : BaseMvpPresenterImpl<ChatContractor.View>(),
    ChatContractor.Presenter {

    private var disposable: Disposable? = null
    /**
     * Both entries are also keys in navigationIntelligence: index 0 matches the "Show more" key
     * for code 1000, and index 1 is mapped to code 1001.
     */
    val showMoreList = arrayOf("Show more", "\uD83D\uDC4D")

    val toiletList = arrayOf("Male Toilets","Female Toilets","Disabled Toilet")
    val gateList = arrayOf("Smart Gate","Departure Gate","Immigration Gate","Exit Gate")
    val baggageList = arrayOf("Baggage belt","Baggage wrapper","Baggage claim","Excess Baggage")
    val checkInList = arrayOf("Checkin counter","V.I.P check in","Hala quick check-in")

    // ChatFragment reads the option lists through these calls.
    @JvmName("showMoreOptions") fun getShowMoreList() = showMoreList
    /**
     * A val's getter and a fun of the same name would clash on the JVM, so each fun gets another
     * JVM name; Kotlin callers still write getToiletList() and the like.
     */
    @JvmName("toiletOptions") fun getToiletList() = toiletList
    @JvmName("gateOptions") fun getGateList() = gateList
    @JvmName("baggageOptions") fun getBaggageList() = baggageList
    @JvmName("checkInOptions") fun getCheckInList() = checkInList



    override fun getIntent(prevIntent: String, msg: String) {

        val context = mView?.getContext()!!

        val params = HashMap<String, String>()
        params.put("app_name", "SHJ")
        params.put("user_id", CommonUtils.getDeviceId(context))
        params.put("lang", LocaleManager.getLanguage(context))
        params.put("query", msg)

        // Each call replaces the stored disposable, so clear() cancels only the latest request.
        disposable = ApiManager.getChatClient(ApiChat::class.java)
            .chatIntent(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty reply list is dropped without notifying the view.
                if (it.isNotEmpty()) {
                    mView?.intentClass(it)
                }
            }, {
                // A null error message reaches the view as an empty string.
                mView?.showMessage(it.message.orEmpty())
            })
    }

    fun clear() {
        disposable?.dispose()
    }

    /**
     * Keys are the labels built in initialQuickReply plus both showMoreList entries; for example
     * "Parking Rate" maps to the text "Opening Parking Card" and code 10000.
     */
    fun navigationIntelligence(): HashMap<String, Pair<String, Int>> {
        val listNav = HashMap<String, Pair<String, Int>>()
        listNav["Open Airport Map"] = Pair("Taking you to map section", 3)
        listNav["Navigate to Flight list"] =
            Pair("Navigating to flight section", 2)
        listNav["Parking Rate"] = Pair("Opening Parking Card", 10000)
        listNav[mView?.getContext()?.getString(R.string.prohibited)!!] =
            Pair("Navigation to Prohibited Items ", 10001)
        listNav["Gate Location"] = Pair("Navigation to Gate Location ", 3002)
        listNav["Show more"] = Pair("", 1000)
        listNav[showMoreList[1]] = Pair("", 1001)

        return listNav
    }

    fun initialMessages(): MutableList<NlpChatModel> {
        val mMessages = ArrayList<NlpChatModel>()
        val context = mView?.getContext()!!
        val user = CommonUtils.getUser(context)

        val greetingText = if (user != null) {
            "Hi ${user.first_name}."
        } else {
            "Hi there."
        }

        // Only the greeting carries the drawable argument; its text is "Hi " plus the stored
        // user's first_name, or "Hi there." when no user is stored.
        val greeting =
            NlpChatModel("nlp", greetingText, "nlp", null, null, R.drawable.nlp_script_secondry)

        val introduction = NlpChatModel(
            "nlp",
            "Hello. I am your personal assistant, here to enhance your airport experience. You can tap on the assistant icon to interact with me using voice commands.",
            "nlp",
            null,
            null
        )

        mMessages.add(greeting)
        mMessages.add(introduction)

        return mMessages
    }

    fun initialQuickReply(): List<NlpChatModel> {
        val quickReply = ArrayList<ComponentData>()
        quickReply.add(ComponentData("Open Airport Map"))
        quickReply.add(ComponentData("Navigate to Flight list"))
        quickReply.add(ComponentData("Parking Rate"))
        quickReply.add(ComponentData(mView?.getContext()?.getString(R.string.prohibited)!!))
        quickReply.add(ComponentData("Gate Location"))

        // All five labels go into one quick_reply message, in this order.
        val quickReplyMessage = NlpChatModel("quick_reply", "", "nlp", null, quickReply)
        var mMessages = ArrayList<NlpChatModel>()
        mMessages.add(quickReplyMessage)

        return mMessages
    }

    /**
     * Wraps the labels, in order, in a single quick_reply message; an empty array yields a message
     * with no options.
     */
    fun addQuickReply(labels: Array<String>): List<NlpChatModel> {
        val quickReply = ArrayList<ComponentData>()
        labels.forEach {
            quickReply.add(ComponentData(it))
        }
        val quickReplyMessage = NlpChatModel("quick_reply", "", "nlp", null, quickReply)
        return mutableListOf(quickReplyMessage)
    }

}
