/*
 * Shows a list of baggage restrictions as rows, each with a rounded icon and a title in the app's
 * current language. Each item's text is JSON that is parsed on every bind into a multilingual
 * object. Clicking a row turns that parsed object into title and description data and opens a
 * DetailDialogFragment through the host fragment's parent fragment manager. updateList swaps in
 * new contents and reports only the rows that changed.
 */
package com.briraria.sia.ui.profile.prohibited

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.BaggageRestriction
import com.briraria.sia.model.Feeds
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.ui.profile.news.DetailDialogFragment
import com.briraria.sia.utils.BaggageRestrictionDiffUtilCallback
import com.briraria.sia.utils.CommonUtils

/**
 * The list passed in is kept and edited in place by updateList, not copied.
 */
class ProhibitedAdapter(val fragment : Fragment,private val contentList: ArrayList<BaggageRestriction>)  : RecyclerView.Adapter<ProhibitedAdapter.ProhibitedViewHolder>() {

    /**
     * Built once per adapter and reused by every holder's JSON parse, so Gson knows the generic
     * target type.
     */
    private val type = object : TypeToken<PoiMultilingual>() {}.type
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProhibitedViewHolder =
            ProhibitedViewHolder(parent.inflate(R.layout.item_prohibited))

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: ProhibitedViewHolder, position: Int) {
        val item = contentList[position]
        holder.bindItem(item)
    }

    /**
     * The diff must be calculated before the clear, because the callback reads the old items from
     * this.contentList. Clearing first would make every new item look like an insertion.
     */
    fun updateList(contentList: ArrayList<BaggageRestriction>) {

        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(BaggageRestrictionDiffUtilCallback(this.contentList, contentList))
        this.contentList.clear()
        this.contentList.addAll(contentList)
        // Sends the computed moves, inserts and removals to the RecyclerView after the backing
        // list already holds the new items, so it can animate them instead of redrawing
        // everything.
        diffResult.dispatchUpdatesTo(this)
    }

    inner class ProhibitedViewHolder(v : View) : RecyclerView.ViewHolder(v), View.OnClickListener{

         val view: View = v
         /**
          * Set on each bind so the click handler opens the item currently shown, not the one first
          * bound to this recycled holder.
          */
         lateinit var baggageRestriction :BaggageRestriction
            /**
             * Holds the parse of the last bound item only; onClick reads it, so it must be set by
             * bindItem before any click.
             */
            private var multiLingualData: PoiMultilingual? = null

        init {
             v.setOnClickListener(this)
        }

        fun bindItem(content : BaggageRestriction){
            baggageRestriction = content
            // Parses on every bind, including rebinds while scrolling.
            multiLingualData = Gson().fromJson<PoiMultilingual>(content.text.toString(), type)
            GlideApp.with(view.context)
                    .load(content.imgIcon)
                    .transform(RoundedCorners(CommonUtils.pxFromDp(view.context, 16f).toInt()))
                    .into(view.findViewById<ImageView>(R.id.imgProhabited))

            // Localized title, falling back to English when the language entry is missing
            when (LocaleManager.getLanguage(view.context)) {
                "en" -> {
                    view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.en?.title
                }
                "ar" -> {
                    // Falls back only when the whole language object is missing. If it exists but
                    // has no title, the row shows no text.
                    if (multiLingualData?.ar != null) {
                        view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.ar?.title
                    } else {
                        view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.en?.title
                    }
                }
                "ru" -> {
                    if (multiLingualData?.ru != null) {
                        view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.ru?.title
                    } else {
                        view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.en?.title
                    }
                }
                "hi" -> {
                    if (multiLingualData?.hi != null) {
                        view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.hi?.title
                    } else {
                        view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.en?.title
                    }
                }
                else -> {
                    view.findViewById<TextView>(R.id.txtContent).text = multiLingualData?.en?.title

                }
            }
        }

        override fun onClick(clickedView: View?) {
            // Requires an English description and title; the !! throws if either is null, while
            // the other languages may be null.
            val  multiLingualText = MultiLingualData(multiLingualData?.en?.desc!!,multiLingualData?.ar?.desc,multiLingualData?.ru?.desc,multiLingualData?.hi?.desc)
            val  multiLingualTitle = MultiLingualData(multiLingualData?.en?.title!!,multiLingualData?.ar?.title,multiLingualData?.ru?.title,multiLingualData?.hi?.title)
                    DetailDialogFragment.newInstance(
                    Feeds(baggageRestriction._id,
                        multiLingualText,
                        multiLingualTitle,
                        multiLingualTitle,
                        baggageRestriction.imgIcon,
                        "",0,0,baggageRestriction.appname))
            .show(fragment.parentFragmentManager, "DetailDialogFragment");

        }
    }

}
