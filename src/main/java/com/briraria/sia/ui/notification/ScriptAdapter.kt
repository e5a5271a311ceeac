/*
 * Renders a chat-style list of ScriptModel items and picks a row layout from each item's type
 * string: user choices, bot replies, flights, points of interest, navigation targets and section
 * headers. getItemViewType, onCreateViewHolder and onBindViewHolder all key on the same TYPE_
 * constants, so each cast in onBindViewHolder matches the holder built for that type. POI and
 * navigate rows parse item.searchedPoi from JSON with Gson on every bind. Clicks go back to the
 * owning NotificationFragment: a user choice is marked selected, stored through the script DAO on
 * the io scheduler and handed to the fragment, while a POI row opens a bottom sheet with contacts
 * and a map button.
 */
package com.briraria.sia.ui.notification

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ScriptModel
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.FlightViewHolder
import com.briraria.sia.ui.places.PoiContactAdapter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

private const val USER_SCRIPT = 1
private const val NLP_SCRIPT = 2
private const val FLIGHT_SCRIPT = 3
private const val POI_DETAIL = 4
private const val NAVIGATE = 5
private const val SECTION_HEADER = 6

class ScriptAdapter(
    var notificationFragment: NotificationFragment,
    var listOfCommand: ArrayList<ScriptModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type keys shared by getItemViewType, onCreateViewHolder and onBindViewHolder; each
     * value must stay distinct.
     */
    companion object {
        const val TYPE_USER = 1
        const val TYPE_NLP = 2
        const val TYPE_FLIGHT = 3
        const val TYPE_POI = 4
        const val TYPE_HEADER = 6
        const val TYPE_NAVIGATE = 5
    }

    override fun getItemViewType(position: Int): Int {
        // Any type string other than the five listed is shown as a bot (NLP) reply.
        return when (listOfCommand[position].type) {
            "user" -> TYPE_USER
            "flight" -> TYPE_FLIGHT
            "poi" -> TYPE_POI
            "navigate" -> TYPE_NAVIGATE
            "header" -> TYPE_HEADER
            else -> TYPE_NLP
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_POI -> {
                // Needs the fragment to be attached to an AppCompatActivity, or the cast fails.
                return ChatPoiViewHolder(
                    parent.inflate(R.layout.item_explore_poi),
                    notificationFragment.activity as AppCompatActivity
                )
            }
            TYPE_USER -> return UserScriptViewHolder(parent.inflate(R.layout.item_nlp_user))
            // The flight row uses a holder from the flight screen, built with the fragment's
            // context.
            TYPE_FLIGHT -> return FlightViewHolder(
                notificationFragment.context,
                parent.inflate(R.layout.item_flight_noti)
            )
            TYPE_NAVIGATE -> return NavigateViewHolder(parent.inflate(R.layout.item_navigate))
            TYPE_HEADER ->  return HeaderViewHolder(parent.inflate(R.layout.item_header))
            else -> return NlpScriptViewHolder(parent.inflate(R.layout.item_nlp_script))
        }
    }

    override fun getItemCount(): Int {
        return listOfCommand.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listOfCommand[position]
        // Dispatches on holder.itemViewType, which RecyclerView sets from getItemViewType, so each
        // cast matches the holder built for that type.
        when (holder.itemViewType) {
            TYPE_USER -> {
                (holder as UserScriptViewHolder).bindUserScript(item)
            }
            TYPE_NLP -> {
                (holder as NlpScriptViewHolder).bindNlpScript(item)
            }
            // A flight item must carry searchedFlight; a null value throws here.
            TYPE_FLIGHT -> {
                (holder as FlightViewHolder).bindRowItem(flight = item.searchedFlight!!)
            }
            // searchedPoi holds a PoiDetail as JSON, and it is parsed again on every bind.
            TYPE_POI -> {
                val poiType = object : TypeToken<PoiDetail>() {

                }.type
                val poiDetail: PoiDetail = Gson().fromJson(item.searchedPoi, poiType)
                (holder as ChatPoiViewHolder).bindData(poiDetail)
            }
            // Navigate rows read the same PoiDetail JSON as POI rows.
            TYPE_NAVIGATE -> {
                val poiType = object : TypeToken<PoiDetail>() {

                }.type
                val poiDetail: PoiDetail = Gson().fromJson(item.searchedPoi, poiType)
                (holder as NavigateViewHolder).bindItem(poiDetail)
            }
            TYPE_HEADER -> {
                (holder as HeaderViewHolder).bindHeader(item)
            }
        }
    }

    /**
     * Keeps the passed list object itself and redraws every row, so no change animations run.
     */
    fun updateList(listOfCommand: ArrayList<ScriptModel>) {
        this.listOfCommand = listOfCommand
        notifyDataSetChanged()
    }

    inner class ChatPoiViewHolder(val view: View, val activity: AppCompatActivity) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Set in bindData and reused by onClick to open the detail sheet.
         */
        lateinit var poiDetail: PoiDetail
        init {
            itemView.setOnClickListener(this)
        }

        fun bindData(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail
            // The row always shows the English name whatever the app language; only the detail
            // sheet chooses by language.
            view.findViewById<TextView>(R.id.txtPoi).text = poiDetail.poiMultilingual?.en?.name
            // A levelid of "1" shows the first-floor label; any other value, null included, shows
            // ground floor.
            val level = if (poiDetail.levelid == "1") {
                itemView.context.getString(R.string.firstFloor)
            } else {
                itemView.context.getString(R.string.groundFloor)
            }
            view.findViewById<TextView>(R.id.txtTerminalLevel).text = level
            setPoiImage(poiDetail, view.findViewById<ImageView>(R.id.imgPoi))

        }

        override fun onClick(v: View?) {
            // The fragment is closed before the sheet opens.
            notificationFragment.close()
            showPoiDetail(poiDetail)
        }

        /**
         * Builds and shows a bottom sheet with the POI's contacts, its localized name and
         * description, a category icon and a map button. RestrictedApi is suppressed because the
         * behavior is read from the sheet's layout params.
         */
        @SuppressLint("RestrictedApi")
        private fun showPoiDetail(poiDetail: PoiDetail) {
            val dialog = BottomSheetDialog(itemView.context)
            val layoutInflater = activity.layoutInflater
            @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.poi_detail, null)
            dialog.setContentView(view)

            // After setContentView, the inflated view's parent is the sheet inside a
            // CoordinatorLayout, and its params carry the BottomSheetBehavior.
            val params = (view.parent as View).layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheet = view.parent as View
            // Peek height is only known once the sheet has been measured
            bottomSheet.post {
                val container = bottomSheet.parent as View
                (params.behavior as BottomSheetBehavior<View>).peekHeight = bottomSheet.measuredHeight
                container.setBackgroundColor(Color.TRANSPARENT)
            }
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)

            // Added poi contact details in the list
            val poiInfoList = mutableListOf<Pair<Int, String?>>()
            // A phone value needs more than one character. It is split on commas without trimming,
            // so 111,222 gives two rows and 111, 222 gives 111 and " 222".
            if (poiDetail.mobile_number.isNotEmpty() && poiDetail.mobile_number.length>1) {
                val phoneList = poiDetail.mobile_number.split(",")
                for (phone in phoneList) {
                    poiInfoList.add(Pair(R.drawable.ic_phone, phone))
                }
            }
            if (poiDetail.email.isNotEmpty()) {
                poiInfoList.add(Pair(R.drawable.ic_mail, poiDetail.email))
            }
            // With no phone and no email, the list is hidden rather than shown empty.
            if (poiInfoList.isNullOrEmpty()) {
                view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).visibility = View.GONE
            } else {
                view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).layoutManager = LinearLayoutManager(itemView.context)
                view.findViewById<RecyclerView>(R.id.recyclerViewPoiInfo).adapter = PoiContactAdapter(poiInfoList)
            }

            val langCode = LocaleManager.getLanguage(itemView.context)
            // en and any unlisted language use the English entry; ar, hi and ru use their own
            // entries.
            val (name, description) = when (langCode) {
                "en" -> Pair(poiDetail.poiMultilingual?.en?.name, poiDetail.poiMultilingual?.en?.description)
                "ar" -> Pair(poiDetail.poiMultilingual?.ar?.name, poiDetail.poiMultilingual?.ar?.description)
                "hi" -> Pair(poiDetail.poiMultilingual?.hi?.name, poiDetail.poiMultilingual?.hi?.description)
                "ru" -> Pair(poiDetail.poiMultilingual?.ru?.name, poiDetail.poiMultilingual?.ru?.description)
                else -> Pair(poiDetail.poiMultilingual?.en?.name, poiDetail.poiMultilingual?.en?.description)
            }

            // A missing localized name or description falls back to English.
            if (name != null) {
                (view.findViewById<TextView>(R.id.dialogTxtShopName)).text = name
            } else {
                (view.findViewById<TextView>(R.id.dialogTxtShopName)).text = poiDetail.poiMultilingual?.en?.name
            }

            if (description != null) {
                (view.findViewById<TextView>(R.id.dialogTxtDesc)).text = description
            } else {
                (view.findViewById<TextView>(R.id.dialogTxtDesc)).text = poiDetail.poiMultilingual?.en?.description
            }



            (view.findViewById<TextView>(R.id.dialogTxtCategoryName)).text = poiDetail.category

            GlideApp.with(itemView.context).load(this.poiDetail.poiUrl)
                .into(view.findViewById<ImageView>(R.id.imgShop))
            // Food & drink and shopping get their category icon. Any other category hides the icon
            // and the category name, and the facility image is shown only when poiUrl is null or
            // empty.
            when (poiDetail.category?.lowercase(Locale.getDefault())) {
                "food & drink" -> {
                    (view.findViewById<ImageView>(R.id.digImgCategory)).setImageResource(R.drawable.ic_food)
                }
                "shopping" -> (view.findViewById<ImageView>(R.id.digImgCategory)).setImageResource(R.drawable.ic_shop)
                else -> {
                    if (poiDetail.poiUrl.isNullOrEmpty()) {
                        (view.findViewById<ImageView>(R.id.imgFacility)).visibility = View.VISIBLE
                        try {
                            (view.findViewById<ImageView>(R.id.imgFacility)).setImageResource(poiDetail.poiUrl?.toInt()!!)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    } else {
                        (view.findViewById<ImageView>(R.id.imgFacility)).visibility = View.INVISIBLE
                    }
                    (view.findViewById<ImageView>(R.id.digImgCategory)).visibility = View.INVISIBLE
                    (view.findViewById<TextView>(R.id.dialogTxtCategoryName)).visibility = View.GONE
                }
            }
            (view.findViewById<LinearLayout>(R.id.btnShowMap)).setOnClickListener {
                // The map opens only when the host is LandingActivity, after which the sheet is
                // dismissed and the fragment closed; otherwise the button does nothing.
                if (activity is LandingActivity) {
                    activity.showMap(poiDetail)
                    dialog.dismiss()
                    notificationFragment.close()
                }
            }
            dialog.show()
        }
    }

    /**
     * Picks a drawable from the category, and for services and utilities also from the
     * subcategory, both lowercased in the default locale. For example, Utilities with Lift gives
     * R.drawable.lift. Any unmatched pair leaves the ImageView's current drawable in place.
     */
    fun setPoiImage(poiDetail: PoiDetail, image: ImageView) {

        when (poiDetail.category?.lowercase(Locale.getDefault())) {
            "services" -> {

                when (poiDetail.subcategory?.lowercase(Locale.getDefault())) {
                    "currency exchange" -> image.setImageResource(R.drawable.exchange)
                    "telephone" -> image.setImageResource(R.drawable.phone)
                    "ticket counter" -> image.setImageResource(R.drawable.ticket)
                    "atm" -> image.setImageResource(R.drawable.atm)
                    "lounge" -> image.setImageResource(R.drawable.lounge)
                    "children's play area" -> image.setImageResource(R.drawable.play)
                }
            }
            "utilities" -> {

                when (poiDetail.subcategory?.lowercase(Locale.getDefault())) {
                    "baggage claim" -> image.setImageResource(R.drawable.baggage)
                    "seating" -> image.setImageResource(R.drawable.seating)
                    "staircase" -> image.setImageResource(R.drawable.stairs)
                    "passport control" -> image.setImageResource(R.drawable.passport)
                    "disabled toilet" -> image.setImageResource(R.drawable.disabled_toilet)
                    "charging" -> image.setImageResource(R.drawable.power)
                    "baby changing room" -> image.setImageResource(R.drawable.baby)
                    "escalator" -> image.setImageResource(R.drawable.escalator)
                    "help desk" -> image.setImageResource(R.drawable.info_helpdesk)
                    "customs" -> image.setImageResource(R.drawable.customs)
                    "security screening" -> image.setImageResource(R.drawable.security)
                    "medical" -> image.setImageResource(R.drawable.medical)
                    "check-in counters" -> image.setImageResource(R.drawable.check_in)
                    "service desk" -> image.setImageResource(R.drawable.info_helpdesk)
                    "train" -> image.setImageResource(R.drawable.metro)
                    "metro" -> image.setImageResource(R.drawable.metro)
                    "gates" -> image.setImageResource(R.drawable.gate)
                    "lift" -> image.setImageResource(R.drawable.lift)
                    "fids" -> image.setImageResource(R.drawable.fids)
                    "car" -> image.setImageResource(R.drawable.car)
                    "bus" -> image.setImageResource(R.drawable.bus)
                    "female toilet" -> image.setImageResource(R.drawable.female_toilet)
                    "male toilet" -> image.setImageResource(R.drawable.male_toilet)
                    "lost and found" -> image.setImageResource(R.drawable.lost_found)
                    "prayer room" -> image.setImageResource(R.drawable.prayer_room)
                    "toilet" -> image.setImageResource(R.drawable.toilet)
                    "smoking room" -> image.setImageResource(R.drawable.smoking)
                    "transit" -> image.setImageResource(R.drawable.transit)
                    "emergency exit" -> image.setImageResource(R.drawable.exit)
                    "exit" -> image.setImageResource(R.drawable.exit)
                    "drinking water" -> image.setImageResource(R.drawable.water)
                }
            }
            "shopping" -> {
                image.setImageResource(R.drawable.shopping)
            }
            "food & drink" -> {
                image.setImageResource(R.drawable.food)
            }
        }
    }

    inner class HeaderViewHolder(v: View): RecyclerView.ViewHolder(v) {
        private var view = v

        fun bindHeader(scriptModel: ScriptModel) {
            view.findViewById<TextView>(R.id.txt_header).text = scriptModel.text
        }
    }

    inner class NlpScriptViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {

        val view = v
        fun bindNlpScript(nlpScript: ScriptModel) {
            // Shows only the first entry of scripttext, so the list needs at least one entry.
            view.findViewById<TextView>(R.id.txtNlp).text = nlpScript.scripttext[0]
        }
    }

    inner class UserScriptViewHolder(v: View) :
        RecyclerView.ViewHolder(v), View.OnClickListener {

        val view = v
        /**
         * Set by bindUserScript; onClick reads and changes it.
         */
        private var scriptModel: ScriptModel? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Mark the chat bot message flag in preferences
            val preference = PreferenceHelper.defaultPrefs(itemView.context)
            // Set on every click, before the result check, so clicking a choice that is already
            // selected still sets it.
            PreferenceHelper.set(preference, "chat_bot_msg", true)
            when (scriptModel?.result) {
                2 -> return
            }
            // A result of 2 marks an already selected script; 4 resets the chat.
            when (scriptModel?.result) {
                4 -> notificationFragment.resetChat()
                else -> {
                    // Marking result 2 makes later clicks return early and makes the row draw as
                    // selected on its next bind.
                    scriptModel?.result = 2
                    if (scriptModel!!.providesresult) {
                        // Only scripts with providesresult open the input layout.
                        notificationFragment.showInputLayout(scriptModel)
                    }
                    // The insert runs on the io scheduler; updateList below is called right away
                    // without waiting for it.
                    Single.fromCallable {
                        SharjahApp.database?.scriptDao()?.insert(scriptModel!!)
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                    notificationFragment.updateList(scriptModel!!)
                }
            }
        }

        fun bindUserScript(userScript: ScriptModel) {

            // Result 2 draws the selected background with opaque white text; any other result
            // draws the plain background with grey text.
            when (userScript.result) {
                2 -> {
                    view.findViewById<TextView>(R.id.txtUser).setBackgroundResource(R.drawable.user_script_selected)
                    view.findViewById<TextView>(R.id.txtUser).setTextColor(0xffffffff.toInt())
                }
                else -> {
                    view.findViewById<TextView>(R.id.txtUser)
                        .setBackgroundResource(R.drawable.user_script)
                    view.findViewById<TextView>(R.id.txtUser)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorCoolGrey))
                }
            }
            when (userScript.result) {
                // Result 4 uses a regular variant from Typeface.create, which drops any bold left
                // by an earlier bind of this recycled view; all other results are drawn bold.
                4 -> view.findViewById<TextView>(R.id.txtUser).setTypeface(
                    Typeface.create(view.findViewById<TextView>(R.id.txtUser).typeface, Typeface.NORMAL),
                    Typeface.NORMAL
                )
                else -> view.findViewById<TextView>(R.id.txtUser).setTypeface(
                    view.findViewById<TextView>(R.id.txtUser).typeface,
                    Typeface.BOLD
                )
            }
            // Stored for onClick.
            this.scriptModel = userScript
            view.findViewById<TextView>(R.id.txtUser).text = userScript.text
        }
    }

    inner class NavigateViewHolder(v: View): RecyclerView.ViewHolder(v), View.OnClickListener {

        lateinit var poiDetail: PoiDetail

        init {
            itemView.setOnClickListener(this)
            // The row and the navigation button share one click handler.
            itemView.findViewById<MaterialButton>(R.id.btnNavigation).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Closes the fragment, then asks it to navigate to the bound POI.
            notificationFragment.close()
            notificationFragment.navigate(poiDetail)
        }

        /**
         * Uses the same English-name and floor rules as ChatPoiViewHolder.bindData, and keeps the
         * POI for onClick.
         */
        fun bindItem(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail
            itemView.findViewById<TextView>(R.id.txtNavigate)
                .text = poiDetail.poiMultilingual?.en?.name
            val level = if (poiDetail.levelid == "1") {
                itemView.context.getString(R.string.firstFloor)
            } else {
                itemView.context.getString(R.string.groundFloor)
            }
            itemView.findViewById<TextView>(R.id.txtLevel).text = level
            setPoiImage(poiDetail, itemView.findViewById<ImageView>(R.id.imgNavigate))
        }
    }
}
