/*
 * Renders a chat transcript of NlpChatModel items in a RecyclerView, choosing each row's layout
 * from the item's component string. ListAdapter diffs submitted lists with
 * ChatListDiffUtilCallback. getItemViewType maps the component to a type constant,
 * onCreateViewHolder inflates a holder for that type, and onBindViewHolder casts both the holder
 * and the item's searchedItem to fill the row. POI rows pick an icon from category and subcategory
 * and open a PoiDetailDialog on tap when the host is a ChatFragment. User rows write a preference
 * flag on tap, and bot, navigate and header rows all show text in the plain script layout.
 */
package com.briraria.sia.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.inflate
import com.briraria.sia.model.Flight
import com.briraria.sia.model.NlpChatModel
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ScriptModel
import com.briraria.sia.ui.PoiDetailDialog
import com.briraria.sia.ui.flight.FlightViewHolder
import com.briraria.sia.utils.ChatListDiffUtilCallback
import com.briraria.sia.utils.CommonUtils
import kotlin.math.roundToInt

/**
 * Private to this file; ChatAdapter.kt keeps its own copy with the same values.
 */
private const val USER_SCRIPT = 1

/**
 * Bot reply, and also the type getItemViewType returns for any component it does not recognise.
 */
private const val NLP_SCRIPT = 2

/**
 * Row whose searchedItem must be a Flight, handed to FlightViewHolder.bindRowItem.
 */
private const val FLIGHT_SCRIPT = 3

/**
 * Row whose searchedItem must be a PoiDetail, bound by PoiViewHolder.bindItem.
 */
private const val POI_DETAIL = 4

/**
 * Reported for "navigate" items, yet created and bound as a plain script row, the same as
 * NLP_SCRIPT.
 */
private const val NAVIGATE = 5

/**
 * Reported for "header" items and also given the plain script holder, so the six values only need
 * to stay distinct and agree across getItemViewType, onCreateViewHolder and onBindViewHolder.
 */
private const val SECTION_HEADER = 6

/**
 * chatFragment supplies the Context for flight rows and the fragment manager for the POI dialog.
 * The inner holders read this var when they run, not when they are created, so assigning a new
 * fragment affects later taps and creations on existing holders too.
 */
class ChatListAdapter(var chatFragment: Fragment) : ListAdapter<NlpChatModel, RecyclerView.ViewHolder>(ChatListDiffUtilCallback()) {
    var prevPos = 0

    /**
     * Runs once per new holder, not once per item; RecyclerView reuses a holder for later items of
     * the same type, so each bind method must overwrite every view it depends on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            POI_DETAIL -> {
                val view = parent.inflate(R.layout.item_poi_chat)
                PoiViewHolder(view)
            }
            // context!! throws NullPointerException if the fragment is not attached at the moment
            // the first flight holder is created.
            FLIGHT_SCRIPT -> FlightViewHolder(chatFragment.context!!, parent.inflate(R.layout.item_flight_noti))
            USER_SCRIPT -> {
                val view = parent.inflate(R.layout.item_nlp_user)
                UserScriptViewHolder(view)
            }
            // navigate (5) and header (6) items also use the plain script layout
            else -> {
                val view = parent.inflate(R.layout.item_nlp_script)
                NlpScriptViewHolder(view)
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Poi" or any unlisted value falls to NLP_SCRIPT.
     * For example component "flight" gives 3, which selects FlightViewHolder in onCreateViewHolder
     * and bindRowItem in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).component) {
            "header" -> SECTION_HEADER
            "poi" -> POI_DETAIL
            "navigate" -> NAVIGATE
            "flight" -> FLIGHT_SCRIPT
            "user" -> USER_SCRIPT
            else -> NLP_SCRIPT
        }
    }

    /**
     * Types must match getItemViewType. Types 5 and 6 got the plain script holder in
     * onCreateViewHolder, so they are bound as plain scripts. A cast throws ClassCastException, or
     * NullPointerException on null, if searchedItem does not fit its component: a PoiDetail for
     * "poi", a Flight for "flight".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem reads from the list most recently applied by ListAdapter, so position must be
        // current for that list.
        val item = getItem(position)
        // Branching on holder.itemViewType, the type the holder was created with, keeps each
        // holder cast matched to its class; the when has no else, so a type outside these
        // constants is left unbound.
        when (holder.itemViewType) {
            POI_DETAIL -> (holder as PoiViewHolder).bindItem(item.searchedItem as PoiDetail)
            USER_SCRIPT -> (holder as UserScriptViewHolder).bindUserScript(item)
            FLIGHT_SCRIPT -> (holder as FlightViewHolder).bindRowItem(item.searchedItem as Flight)
            NLP_SCRIPT, NAVIGATE, SECTION_HEADER -> (holder as NlpScriptViewHolder).bindNlpScript(item)
        }
    }

    /**
     * Keeps the last bound PoiDetail and its icon resource so onClick can pass both to the dialog;
     * the holder registers itself as the row's click listener once, when it is created.
     */
    inner class PoiViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener{

        val view = v
        /**
         * Set in bindItem and read in onClick; reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var poiDetail: PoiDetail
        /**
         * Icon passed to the dialog until a category match in bindItem replaces it. It is never
         * reset on rebind, so a recycled holder bound to an unmatched POI keeps the previous
         * item's icon, both here and in imgPoi.
         */
        var drawableId = R.drawable.ic_services

        init {
            v.setOnClickListener(this)
        }

        /**
         * Writes the name, then a distance or floor label, then an icon, all into the recycled
         * row; each later step depends only on poiDetail, not on earlier steps.
         */
        fun bindItem(poiDetail: PoiDetail) {
            // Saved first so onClick always sees the item this holder currently shows.
            this.poiDetail = poiDetail
            val ctx = itemView.context
            val txtPoi = view.findViewById<TextView>(R.id.txtPoi)
            // The displayed name comes from CommonUtils.setPoiName, given the context, the target
            // TextView and the multilingual name set.
            CommonUtils.setPoiName(ctx, txtPoi, poiDetail.poiMultilingual)
            // Only levels "0" and "1" write txtDis, and on both a distance strictly between 0 and
            // 99999 wins over the floor label. For example 42.6 rounds to 43 and shows "43 m ",
            // while 0, a negative value or 99999 shows the floor string. Any other level id leaves
            // txtDis with whatever text it already had.
            when (poiDetail.levelid) {
                "0" -> {
                    view.findViewById<TextView>(R.id.txtDis).text =
                        if (poiDetail.distance > 0 && poiDetail.distance < 99999)
                            "${poiDetail.distance.roundToInt()} m " else
                            itemView.context.getString(R.string.groundFloor)
                }
                "1" -> {
                    view.findViewById<TextView>(R.id.txtDis).text =
                        if (poiDetail.distance > 0 && poiDetail.distance < 99999)
                            "${poiDetail.distance.roundToInt()} m " else
                            itemView.context.getString(R.string.firstFloor)
                }
            }
            // lowercase() uses Locale.ROOT, so "Food & Drink" matches whatever the device locale,
            // and a null category skips all icon logic. Each branch sets drawableId and imgPoi to
            // the same resource so that the dialog shows the icon the row shows.
            when(poiDetail.category?.lowercase()) {
                "food & drink" -> {
                    drawableId = R.drawable.food
                    view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.food)
                }
                "shopping" -> {
                    drawableId = R.drawable.shopping
                    view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.shopping)
                }
                "services" -> {
                    // Only services and utilities look further at subcategory; an unlisted or null
                    // subcategory sets no icon and leaves drawableId unchanged.
                    when(poiDetail.subcategory?.lowercase()) {
                        "atm" -> {
                            drawableId = R.drawable.atm
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.atm)
                        }
                        "currency exchange" -> {
                            drawableId = R.drawable.exchange
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.exchange)
                        }
                        "telephone" -> {
                            drawableId = R.drawable.phone
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.phone)
                        }
                        "ticket counter" -> {
                            drawableId = R.drawable.ticket
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.ticket)
                        }
                        "car" -> {
                            // "car" is listed under both services and utilities, so either
                            // category gives the car icon.
                            drawableId = R.drawable.car
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.car)
                        }
                        "lounge" -> {
                            drawableId = R.drawable.lounge
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.lounge)
                        }
                        "children's play area" -> {
                            drawableId = R.drawable.play
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.play)
                        }
                    }
                }
                "utilities" -> {
                    // Several subcategories share one icon here: emergency exit and exit, help
                    // desk and service desk, metro and train.
                    when (poiDetail.subcategory?.lowercase()) {
                        "emergency exit" -> {
                            drawableId = R.drawable.exit
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.exit)
                        }
                        "exit" -> {
                            drawableId = R.drawable.exit
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.exit)
                        }
                        "toilet" -> {
                            drawableId = R.drawable.toilet
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.toilet)
                        }
                        "male toilet" -> {
                            drawableId = R.drawable.male_toilet
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.male_toilet)
                        }
                        "female toilet" -> {
                            drawableId = R.drawable.female_toilet
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.female_toilet)
                        }
                        "disabled toilet" -> {
                            drawableId = R.drawable.disabled_toilet
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.disabled_toilet)
                        }
                        "baggage claim" -> {
                            drawableId = R.drawable.baggage
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.baggage)
                        }
                        "check-in counters" -> {
                            drawableId = R.drawable.check_in
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.check_in)
                        }
                        "security screening" -> {
                            drawableId = R.drawable.security
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.security)
                        }
                        "help desk" -> {
                            drawableId = R.drawable.info_helpdesk
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.info_helpdesk)
                        }
                        "service desk" -> {
                            drawableId = R.drawable.info_helpdesk
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.info_helpdesk)
                        }
                        "fids" -> {
                            drawableId = R.drawable.fids
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.fids)
                        }
                        "passport control" -> {
                            drawableId = R.drawable.passport
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.passport)
                        }
                        "customs" -> {
                            drawableId = R.drawable.customs
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.customs)
                        }
                        "gates" -> {
                            drawableId = R.drawable.gate
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.gate)
                        }
                        "staircase" -> {
                            drawableId = R.drawable.stairs
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.stairs)
                        }
                        "escalator" -> {
                            drawableId = R.drawable.escalator
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.escalator)
                        }
                        "lift" -> {
                            drawableId = R.drawable.lift
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.lift)
                        }
                        "transit" -> {
                            drawableId = R.drawable.transit
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.transit)
                        }
                        "metro" -> {
                            drawableId = R.drawable.metro
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.metro)
                        }
                        "train" -> {
                            drawableId = R.drawable.metro
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.metro)
                        }
                        "bus" -> {
                            drawableId = R.drawable.bus
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.bus)
                        }
                        "car" -> {
                            drawableId = R.drawable.car
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.car)
                        }
                        "drinking water" -> {
                            drawableId = R.drawable.water
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.water)
                        }
                        "baby changing room" -> {
                            drawableId = R.drawable.baby
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.baby)
                        }
                        "charging" -> {
                            drawableId = R.drawable.power
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.power)
                        }
                        "prayer room" -> {
                            drawableId = R.drawable.prayer_room
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.prayer_room)
                        }
                        "smoking room" -> {
                            drawableId = R.drawable.smoking
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.smoking)
                        }
                        "lost and found" -> {
                            drawableId = R.drawable.lost_found
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.lost_found)
                        }
                        "medical" -> {
                            drawableId = R.drawable.medical
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.medical)
                        }
                        "seating" -> {
                            drawableId = R.drawable.seating
                            view.findViewById<ImageView>(R.id.imgPoi).setImageResource(R.drawable.seating)
                        }
                    }
                }
            }
        }

        /**
         * Shows a PoiDetailDialog built from the bound POI and icon, using the fragment's
         * parentFragmentManager and the tag "PoiDetailDialog"; for any host that is not a
         * ChatFragment the tap does nothing. This relies on bindItem having run, which
         * RecyclerView does before a row is displayed.
         */
        override fun onClick(v: View?) {
            if(chatFragment is ChatFragment) {
                val dialog = PoiDetailDialog.newInstance(chatFragment, poiDetail, drawableId)
                dialog.show(chatFragment.parentFragmentManager, "PoiDetailDialog")
            }
        }
    }

    /**
     * Shows a "Navigate to" line and a category icon for a PoiDetail; unlike PoiViewHolder it
     * records no drawableId and keeps no separate view field.
     */
    inner class NavigateViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        lateinit var poiDetail: PoiDetail

        init {
            itemView.setOnClickListener(this)
        }

        fun bindItem(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail
            // Uses only the English name; if poiMultilingual, en or name is null, the string
            // template inserts the literal text "null".
            itemView.findViewById<TextView>(R.id.txtNavigate).text = "Navigate to ${poiDetail.poiMultilingual?.en?.name}"
            // Uses the same category and subcategory table as PoiViewHolder.bindItem, except that
            // services has no "car" entry, so a services car POI gets no icon here. The two tables
            // are separate copies, so a change to one does not reach the other.
            when (poiDetail.category?.lowercase()) {
                "food & drink" -> {
                    itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.food)
                }
                "shopping" -> {
                    itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.shopping)
                }
                "services" -> {
                    when (poiDetail.subcategory?.lowercase()) {
                        "atm" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.atm)
                        }
                        "currency exchange" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.exchange)
                        }
                        "telephone" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.phone)
                        }
                        "ticket counter" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.ticket)
                        }
                        "lounge" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.lounge)
                        }
                        "children's play area" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.play)
                        }

                    }
                }
                "utilities" -> {
                    when (poiDetail.subcategory?.lowercase()) {
                        "emergency exit" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.exit)

                        }
                        "exit" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.exit)

                        }
                        "toilet" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.toilet)
                        }
                        "male toilet" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.male_toilet)
                        }
                        "female toilet" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.female_toilet)
                        }
                        "disabled toilet" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.disabled_toilet)
                        }
                        "baggage claim" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.baggage)
                        }
                        "check-in counters" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.check_in)
                        }
                        "security screening" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.security)
                        }
                        "help desk" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.info_helpdesk)
                        }
                        "service desk" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.info_helpdesk)
                        }
                        "fids" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.fids)
                        }
                        "passport control" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.passport)
                        }
                        "customs" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.customs)
                        }
                        "gates" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.gate)
                        }
                        "staircase" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.stairs)
                        }
                        "escalator" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.escalator)
                        }
                        "lift" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.lift)
                        }
                        "transit" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.transit)
                        }
                        "metro" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.metro)
                        }
                        "train" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.metro)
                        }
                        "bus" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.bus)
                        }
                        "car" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.car)
                        }
                        "drinking water" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.water)
                        }
                        "baby changing room" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.baby)
                        }
                        "charging" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.power)
                        }
                        "prayer room" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.prayer_room)
                        }
                        "smoking room" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.smoking)
                        }
                        "lost and found" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.lost_found)
                        }
                        "medical" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.medical)
                        }
                        "seating" -> {
                            itemView.findViewById<ImageView>(R.id.imgNavigate).setImageResource(R.drawable.seating)
                        }

                    }
                }
            }
        }

        override fun onClick(v: View?) {

        }
    }

    /**
     * Shows the user's own message; scriptModel keeps the last bound item and starts null until
     * the first bind.
     */
    inner class UserScriptViewHolder (v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        val view = v
        var scriptModel: NlpChatModel? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun bindUserScript(userScript: NlpChatModel) {
            scriptModel = userScript
            // msg is written on every bind, so a recycled holder never shows a previous message.
            view.findViewById<TextView>(R.id.txtUser).text = userScript.msg
        }

        override fun onClick(v: View?) {
            // Any tap on a user row stores true under "chat_bot_msg" in the default shared
            // preferences through PreferenceHelper's set extension; the row itself does not
            // change.
            PreferenceHelper.defaultPrefs(itemView.context).set("chat_bot_msg", true)
        }
    }

    /**
     * Holder for bot replies and for navigate and header items, all shown as plain text in the
     * item_nlp_script layout.
     */
    inner class NlpScriptViewHolder (v: View) : RecyclerView.ViewHolder(v) {

        val view = v

        fun bindNlpScript(nlpScript: NlpChatModel) {
            // nlpBg holds a drawable resource id, with 0 meaning none; Android never assigns 0 to
            // a resource, so 0 is a safe marker for the default nlp_script bubble. The background
            // is set on every bind, so a recycled holder never keeps a previous item's custom
            // bubble.
            if(nlpScript.nlpBg == 0)
                view.findViewById<TextView>(R.id.txtNlp).setBackgroundResource(R.drawable.nlp_script)
            else
                view.findViewById<TextView>(R.id.txtNlp).setBackgroundResource(nlpScript.nlpBg)
            // Set after the background so the text always belongs to the item just bound.
            view.findViewById<TextView>(R.id.txtNlp).text = nlpScript.msg
        }
    }

    /**
     * Binds a ScriptModel, not an NlpChatModel, into txt_header; onCreateViewHolder gives header
     * items an NlpScriptViewHolder, not this class.
     */
    inner class HeaderViewHolder (v : View) : RecyclerView.ViewHolder(v) {

        private val view = v

        fun bindHeader(scriptModel: ScriptModel){
            view.findViewById<TextView>(R.id.txt_header).text = scriptModel.text
        }
    }
}
