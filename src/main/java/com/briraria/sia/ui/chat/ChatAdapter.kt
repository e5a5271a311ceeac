/*
 * Shows a chat conversation in a RecyclerView, one row per ChatModel, using three row layouts:
 * user text, NLP reply text and point-of-interest cards. getItemViewType turns each item's type
 * string into one of the numeric constants below. onCreateViewHolder builds a holder for that
 * number, and onBindViewHolder reads the same number back to choose which bind method to call.
 * updateList replaces the rows through DiffUtil and edits the list object the adapter already
 * holds. Clicking a POI card opens PoiDetailDialog when the host fragment is a PoiFragment, and
 * clicking a user row stores a flag in the default preferences.
 */
package com.briraria.sia.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.inflate
import com.briraria.sia.model.ChatModel
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ScriptModel
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.map.PoiFragment
import com.briraria.sia.utils.ChatDiffUtilCallback
import com.briraria.sia.utils.CommonUtils

/**
 * Private to this file; ChatListAdapter.kt keeps its own copy with the same values.
 */
private const val USER_SCRIPT = 1

/**
 * These numbers pass from getItemViewType to onCreateViewHolder and onBindViewHolder, so each must
 * stay distinct and keep its meaning in all three methods.
 */
private const val NLP_SCRIPT = 2

private const val FLIGHT_SCRIPT = 3

private const val POI_DETAIL = 4

private const val NAVIGATE = 5

private const val SECTION_HEADER = 6

/**
 * chatFragment is read only by PoiViewHolder's click handler. chatList is the list every position
 * lookup reads, and updateList changes this same object rather than assigning a new one.
 */
class ChatAdapter(
    var chatFragment: Fragment,
    var chatList: ArrayList<ChatModel>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * viewType is the number getItemViewType returned for some position. For example, an item of
     * type "flight" gives 3, which has no branch here, so it falls to the else branch and gets
     * item_nlp_script with an NlpScriptViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            USER_SCRIPT -> {
                //USER Script

                val itemView =
                    parent.inflate(R.layout.item_nlp_user)
                UserScriptViewHolder(itemView)
            }
            NLP_SCRIPT -> {
                //NLP Script

                val itemView =
                    parent.inflate(R.layout.item_nlp_script)
                NlpScriptViewHolder(itemView)
            }
            POI_DETAIL -> {
                //Poi Script

                val itemView =
                    parent.inflate(R.layout.item_poi_chat)
                PoiViewHolder(itemView)
            }

            else -> {
                //Any other script is shown as an NLP script

                val itemView =
                    parent.inflate(R.layout.item_nlp_script)
                NlpScriptViewHolder(itemView)
            }
        }
    }

    //Diff strategy to update the data
    fun updateList(chatList: ArrayList<ChatModel>) {
        // The diff must be calculated before the clear below, because this.chatList still holds
        // the old rows here and the callback compares them with the incoming ones.
        val diffResult = DiffUtil.calculateDiff(
            ChatDiffUtilCallback(
                chatList,
                this.chatList
            )
        )
        // The list is cleared and refilled in place, so anything else holding a reference to this
        // ArrayList sees the new rows too.
        this.chatList.clear()
        this.chatList.addAll(chatList)
        // Updates are dispatched only after the list holds the new rows, so getItemCount and the
        // bind calls agree with the insert, remove and change notifications RecyclerView receives.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    //View type based on the type of the script
    override fun getItemViewType(position: Int): Int {
        // The match is exact and case-sensitive. For example, "poi" gives POI_DETAIL (4), "header"
        // gives SECTION_HEADER (6), and "User" or any unlisted value gives NLP_SCRIPT (2).
        return when (chatList[position].type) {
            "user" -> {
                USER_SCRIPT
            }
            "flight" -> {
                FLIGHT_SCRIPT
            }
            "poi" -> {
                POI_DETAIL
            }
            "navigate" -> {
                NAVIGATE
            }
            "header" -> {
                SECTION_HEADER
            }
            else -> {
                NLP_SCRIPT
            }
        }
    }

    /**
     * This switches on holder.itemViewType, which RecyclerView fills from getItemViewType. That is
     * why each cast matches the class onCreateViewHolder built for the same number: types 3, 5 and
     * 6 got an NlpScriptViewHolder, so they are bound as NLP scripts.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The item is fetched by adapter position, so it always comes from the current contents of
        // chatList after any updateList call.
        val item = chatList[position]

        //Calling the specific bind functionalities based on the viewtype
        when (holder.itemViewType) {
            USER_SCRIPT -> {
                val userHolder = holder as UserScriptViewHolder
                userHolder.bindUserScript(item)
            }

            NLP_SCRIPT, FLIGHT_SCRIPT, NAVIGATE, SECTION_HEADER -> {
                val nlpHolder = holder as NlpScriptViewHolder
                nlpHolder.bindNlpScript(item)
            }

            POI_DETAIL -> {
                val poiHolder = holder as PoiViewHolder
                // A "poi" item must carry a PoiDetail in searchedItem. Any other value makes this
                // cast throw while the row is being bound.
                poiHolder.bindItem(item.searchedItem as PoiDetail)
            }

        }
    }


    //View Holders


    inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Header rows read their text from a ScriptModel rather than a ChatModel.
         */
        private var view: View = v

        /**
         * Sets txt_header to the model's text, and nothing else is changed.
         */
        fun bindHeader(scriptModel: ScriptModel) {

            view.findViewById<TextView>(R.id.txt_header).text = scriptModel.text
        }
    }

    inner class NlpScriptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View = v

        fun bindNlpScript(nlpScript: ChatModel) {
            // A String response is shown as it is. For a list, firstOrNull gives null when the
            // list is empty, which clears the text. For any other type, including null, the
            // TextView is not touched.
            if (nlpScript.response is String) {
                view.findViewById<TextView>(R.id.txtNlp).text = nlpScript.response
            } else if (nlpScript.response is ArrayList<*>) {
                // Only the first element of a list is shown. An empty list shows no text.
                view.findViewById<TextView>(R.id.txtNlp).text = nlpScript.response.firstOrNull()?.toString()
            }
        }
    }


    /**
     * The bound ChatModel is kept in scriptModel. The click handler does not read it, so every
     * user row has the same click effect.
     */
    inner class UserScriptViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var scriptModel: ChatModel? = null
        val view: View = v

        init {

            // The listener is set once when the holder is built. Rebinding a recycled holder to
            // another item does not register it again.
            itemView.setOnClickListener(this)
        }

        fun bindUserScript(userScript: ChatModel) {
            scriptModel = userScript
            view.findViewById<TextView>(R.id.txtUser).text = userScript.userText
        }

        override fun onClick(v: View) {

            val preferences = PreferenceHelper.defaultPrefs(itemView.context)
            // The indexed assignment calls PreferenceHelper's set operator with the key
            // "chat_bot_msg" and the value true. Repeated clicks write the same value again.
            PreferenceHelper[preferences, "chat_bot_msg"] = true
        }
    }

    /**
     * POI cards show a localized name, a floor label and a category icon. The icon id chosen here
     * is also passed to the detail dialog on click.
     */
    inner class PoiViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        val view: View = v
        lateinit var poiDetail: PoiDetail
        /**
         * drawableId holds the icon for the dialog and starts as ic_services. Only a matching
         * category or subcategory branch below assigns it, and bindItem has no step that resets it
         * before matching.
         */
        var drawableId: Int = R.drawable.ic_services

        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The dialog opens only when the host fragment is a PoiFragment, and any other host
            // ignores the click. It uses poiDetail from the last bindItem call, so that lateinit
            // field must already be set.
            if (chatFragment is PoiFragment) {
                PoiDetailDialog.newInstance(chatFragment, poiDetail, drawableId)
                    .show(chatFragment.parentFragmentManager, "PoiDetailDialog")
            }
        }

        fun bindItem(poiDetail: PoiDetail) {

            this.poiDetail = poiDetail
            val context = itemView.context

            // Inside run, this refers to the TextView, which is what CommonUtils.setPoiName
            // receives along with the multilingual names.
            view.findViewById<TextView>(R.id.txtPoi).run {
                CommonUtils.setPoiName(context, this, poiDetail.poiMultilingual)
            }
            // Only level ids "0" and "1" set txtDis, to the ground-floor and first-floor strings.
            // For any other id, or null, the text is left unchanged.
            when (poiDetail.levelid) {
                "0" -> {
                    view.findViewById<TextView>(R.id.txtDis).text = itemView.context.getString(R.string.groundFloor)
                }
                "1" -> {
                    view.findViewById<TextView>(R.id.txtDis).text = itemView.context.getString(R.string.firstFloor)
                }
            }

            val imgPoi = view.findViewById<ImageView>(R.id.imgPoi)
            // Kotlin's lowercase() is locale-independent, so "Food & Drink" becomes "food & drink"
            // and shows the food icon. A null category gives null, matches no branch, and sets no
            // icon.
            when (poiDetail.category?.lowercase()) {
                "food & drink" -> {
                    drawableId = R.drawable.food
                    imgPoi.setImageResource(R.drawable.food)
                }
                "shopping" -> {
                    drawableId = R.drawable.shopping
                    imgPoi.setImageResource(R.drawable.shopping)
                }
                "utilities" -> {
                    // The icon depends on the subcategory only within utilities. Several
                    // subcategories share an icon: "exit" and "emergency exit" both give exit, and
                    // "service desk" and "help desk" both give info_helpdesk.
                    when (poiDetail.subcategory?.lowercase()) {
                        "drinking water" -> {
                            drawableId = R.drawable.water
                            imgPoi.setImageResource(R.drawable.water)
                        }
                        "exit", "emergency exit" -> {
                            drawableId = R.drawable.exit
                            imgPoi.setImageResource(R.drawable.exit)
                        }
                        "transit" -> {
                            drawableId = R.drawable.transit
                            imgPoi.setImageResource(R.drawable.transit)
                        }
                        "smoking room" -> {
                            drawableId = R.drawable.smoking
                            imgPoi.setImageResource(R.drawable.smoking)
                        }
                        "toilet" -> {
                            drawableId = R.drawable.toilet
                            imgPoi.setImageResource(R.drawable.toilet)
                        }
                        "prayer room" -> {
                            drawableId = R.drawable.prayer_room
                            imgPoi.setImageResource(R.drawable.prayer_room)
                        }
                        "lost and found" -> {
                            drawableId = R.drawable.lost_found
                            imgPoi.setImageResource(R.drawable.lost_found)
                        }
                        "female toilet" -> {
                            drawableId = R.drawable.female_toilet
                            imgPoi.setImageResource(R.drawable.female_toilet)
                        }
                        "bus" -> {
                            drawableId = R.drawable.bus
                            imgPoi.setImageResource(R.drawable.bus)
                        }
                        "car" -> {
                            drawableId = R.drawable.car
                            imgPoi.setImageResource(R.drawable.car)
                        }
                        "fids" -> {
                            drawableId = R.drawable.fids
                            imgPoi.setImageResource(R.drawable.fids)
                        }
                        "lift" -> {
                            drawableId = R.drawable.lift
                            imgPoi.setImageResource(R.drawable.lift)
                        }
                        "gates" -> {
                            drawableId = R.drawable.gate
                            imgPoi.setImageResource(R.drawable.gate)
                        }
                        "metro" -> {
                            drawableId = R.drawable.metro
                            imgPoi.setImageResource(R.drawable.metro)
                        }
                        "train" -> {
                            // "train" uses the same metro drawable as "metro".
                            drawableId = R.drawable.metro
                            imgPoi.setImageResource(R.drawable.metro)
                        }
                        "service desk" -> {
                            drawableId = R.drawable.info_helpdesk
                            imgPoi.setImageResource(R.drawable.info_helpdesk)
                        }
                        "check-in counters" -> {
                            drawableId = R.drawable.check_in
                            imgPoi.setImageResource(R.drawable.check_in)
                        }
                        "medical" -> {
                            drawableId = R.drawable.medical
                            imgPoi.setImageResource(R.drawable.medical)
                        }
                        "security screening" -> {
                            drawableId = R.drawable.security
                            imgPoi.setImageResource(R.drawable.security)
                        }
                        "customs" -> {
                            drawableId = R.drawable.customs
                            imgPoi.setImageResource(R.drawable.customs)
                        }
                        "help desk" -> {
                            drawableId = R.drawable.info_helpdesk
                            imgPoi.setImageResource(R.drawable.info_helpdesk)
                        }
                        "escalator" -> {
                            drawableId = R.drawable.escalator
                            imgPoi.setImageResource(R.drawable.escalator)
                        }
                        "baby changing room" -> {
                            drawableId = R.drawable.baby
                            imgPoi.setImageResource(R.drawable.baby)
                        }
                        "charging" -> {
                            drawableId = R.drawable.power
                            imgPoi.setImageResource(R.drawable.power)
                        }
                        "disabled toilet" -> {
                            drawableId = R.drawable.disabled_toilet
                            imgPoi.setImageResource(R.drawable.disabled_toilet)
                        }
                        "passport control" -> {
                            drawableId = R.drawable.passport
                            imgPoi.setImageResource(R.drawable.passport)
                        }
                        "staircase" -> {
                            drawableId = R.drawable.stairs
                            imgPoi.setImageResource(R.drawable.stairs)
                        }
                        "seating" -> {
                            drawableId = R.drawable.seating
                            imgPoi.setImageResource(R.drawable.seating)
                        }
                        "baggage claim" -> {
                            drawableId = R.drawable.baggage
                            imgPoi.setImageResource(R.drawable.baggage)
                        }
                    }
                }

                "services" -> {
                    // "car" appears under both utilities and services, and both give the car
                    // drawable.
                    when (poiDetail.subcategory?.lowercase()) {
                        "atm" -> {
                            drawableId = R.drawable.atm
                            imgPoi.setImageResource(R.drawable.atm)
                        }
                        "children's play area" -> {
                            drawableId = R.drawable.play
                            imgPoi.setImageResource(R.drawable.play)
                        }
                        "lounge" -> {
                            drawableId = R.drawable.lounge
                            imgPoi.setImageResource(R.drawable.lounge)
                        }
                        "car" -> {
                            drawableId = R.drawable.car
                            imgPoi.setImageResource(R.drawable.car)
                        }
                        "ticket counter" -> {
                            drawableId = R.drawable.ticket
                            imgPoi.setImageResource(R.drawable.ticket)
                        }
                        "telephone" -> {
                            drawableId = R.drawable.phone
                            imgPoi.setImageResource(R.drawable.phone)
                        }
                        "currency exchange" -> {
                            drawableId = R.drawable.exchange
                            imgPoi.setImageResource(R.drawable.exchange)
                        }
                    }
                }
            }
        }
    }


    /**
     * Like PoiViewHolder, this holder binds a PoiDetail, but it shows a navigation label and keeps
     * no icon id.
     */
    inner class NavigateViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener{

        lateinit var poiDetail: PoiDetail

        init {
            itemView.setOnClickListener(this)
        }



        fun bindItem(poiDetail: PoiDetail) {

            // The bound POI is kept in a lateinit field, so it must be set by bindItem before
            // anything reads it.
            this.poiDetail = poiDetail

            // The label is a fixed English prefix joined to the English name only, not taken from
            // string resources.
            itemView.findViewById<TextView>(R.id.txtNavigate).text =
                "Navigate to " + poiDetail.poiMultilingual?.en?.name
            val imgNavigate = itemView.findViewById<ImageView>(R.id.imgNavigate)
            // This is the same lowercase category and subcategory lookup as
            // PoiViewHolder.bindItem, but it only sets the image. For example, services with "atm"
            // shows the atm drawable here too.
            when (poiDetail.category?.lowercase()) {
                "food & drink" -> {
                    imgNavigate.setImageResource(R.drawable.food)
                }
                "shopping" -> {
                    imgNavigate.setImageResource(R.drawable.shopping)
                }
                "utilities" -> {
                    when (poiDetail.subcategory?.lowercase()) {
                        "drinking water" -> {
                            imgNavigate.setImageResource(R.drawable.water)
                        }
                        "exit", "emergency exit" -> {
                            imgNavigate.setImageResource(R.drawable.exit)
                        }
                        "transit" -> {
                            imgNavigate.setImageResource(R.drawable.transit)
                        }
                        "smoking room" -> {
                            imgNavigate.setImageResource(R.drawable.smoking)
                        }
                        "toilet" -> {
                            imgNavigate.setImageResource(R.drawable.toilet)
                        }
                        "prayer room" -> {
                            imgNavigate.setImageResource(R.drawable.prayer_room)
                        }
                        "lost and found" -> {
                            imgNavigate.setImageResource(R.drawable.lost_found)
                        }
                        "female toilet" -> {
                            imgNavigate.setImageResource(R.drawable.female_toilet)
                        }
                        "bus" -> {
                            imgNavigate.setImageResource(R.drawable.bus)
                        }
                        "car" -> {
                            imgNavigate.setImageResource(R.drawable.car)
                        }
                        "fids" -> {
                            imgNavigate.setImageResource(R.drawable.fids)
                        }
                        "lift" -> {
                            imgNavigate.setImageResource(R.drawable.lift)
                        }
                        "gates" -> {
                            imgNavigate.setImageResource(R.drawable.gate)
                        }
                        "metro" -> {
                            imgNavigate.setImageResource(R.drawable.metro)
                        }
                        "train" -> {
                            imgNavigate.setImageResource(R.drawable.metro)
                        }
                        "service desk" -> {
                            imgNavigate.setImageResource(R.drawable.info_helpdesk)
                        }
                        "check-in counters" -> {
                            imgNavigate.setImageResource(R.drawable.check_in)
                        }
                        "medical" -> {
                            imgNavigate.setImageResource(R.drawable.medical)
                        }
                        "security screening" -> {
                            imgNavigate.setImageResource(R.drawable.security)
                        }
                        "customs" -> {
                            imgNavigate.setImageResource(R.drawable.customs)
                        }
                        "help desk" -> {
                            imgNavigate.setImageResource(R.drawable.info_helpdesk)
                        }
                        "escalator" -> {
                            imgNavigate.setImageResource(R.drawable.escalator)
                        }
                        "baby changing room" -> {
                            imgNavigate.setImageResource(R.drawable.baby)
                        }
                        "charging" -> {
                            imgNavigate.setImageResource(R.drawable.power)
                        }
                        "disabled toilet" -> {
                            imgNavigate.setImageResource(R.drawable.disabled_toilet)
                        }
                        "passport control" -> {
                            imgNavigate.setImageResource(R.drawable.passport)
                        }
                        "staircase" -> {
                            imgNavigate.setImageResource(R.drawable.stairs)
                        }
                        "seating" -> {
                            imgNavigate.setImageResource(R.drawable.seating)
                        }
                        "baggage claim" -> {
                            imgNavigate.setImageResource(R.drawable.baggage)
                        }
                    }
                }

                "services" -> {
                    when (poiDetail.subcategory?.lowercase()) {

                        "children's play area" -> {
                            imgNavigate.setImageResource(R.drawable.play)
                        }
                        "lounge" -> {
                            imgNavigate.setImageResource(R.drawable.lounge)
                        }
                        "atm" -> {
                            imgNavigate.setImageResource(R.drawable.atm)
                        }
                        "ticket counter" -> {
                            imgNavigate.setImageResource(R.drawable.ticket)
                        }
                        "telephone" -> {
                            imgNavigate.setImageResource(R.drawable.phone)
                        }
                        "currency exchange" -> {
                            imgNavigate.setImageResource(R.drawable.exchange)
                        }
                    }
                }
            }
        }

        /**
         * The listener set in init routes clicks here.
         */
        override fun onClick(v: View) {

        }
    }

}
