/*
 * Shows FAQ entries as expandable panels, each with a question header and an answer body rendered
 * from HTML in the app's current language. onCreateViewHolder inflates the panel layout, and
 * onBindViewHolder fills it through FaqViewHolder.bind and then registers the holder's
 * ExpansionLayout in a collection shared by the adapter. Only the row at position 0 shows a
 * parking-rates link, which opens ParkingRateDialog through the hosting FaqDialog's child fragment
 * manager.
 */
package com.briraria.sia.ui.profile.faq

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.expansionpanel.ExpansionLayout
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection
import com.briraria.sia.inflate
import com.briraria.sia.R
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Faq
import com.briraria.sia.ui.profile.transportation.ParkingRateDialog
import java.util.ArrayList

class FaqAdapter(
    val dialog: FaqDialog,
    val list: ArrayList<Faq>
) :
    RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {
    /**
     * Holds the ExpansionLayout of every holder bound so far; onBindViewHolder adds to it on each
     * bind.
     */
    private val expansionsCollection = ExpansionLayoutCollection()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val v = parent.inflate(R.layout.item_faq_expansion)
        return FaqViewHolder(v)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        val data = list[position]
        holder.bind(data)
        expansionsCollection.add(holder.expansionLayout)
    }

    inner class FaqViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var expansionLayout: ExpansionLayout = itemView.findViewById(R.id.expansionLayout)
        val view: View = v

        init {
            // The listener is set once per holder; bind decides whether the row is visible and so
            // whether it can be tapped.
            itemView.findViewById<LinearLayout>(R.id.layoutParkingRates)
                .setOnClickListener(this@FaqViewHolder)
        }

        fun bind(faq: Faq) {
            // Both branches are needed because recycled holders keep their last visibility; for
            // example, a holder first shown at position 0 and later rebound at position 5 must be
            // hidden again.
            if (adapterPosition == 0) {
                itemView.findViewById<LinearLayout>(R.id.layoutParkingRates).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutParkingRates).visibility = View.GONE
            }

            // Lets links inside the answer HTML respond to taps.
            view.findViewById<TextView>(R.id.txtFaqDetail).movementMethod =
                LinkMovementMethod.getInstance()

            val context = itemView.context
            // The question comes from faq.question and the answer from the first element of
            // faq.answer, so faq.answer must not be empty. Any language code other than the four
            // listed, for example "fr", falls back to English.
            val (question, answer) = when (LocaleManager.getLanguage(
                context
            )) {
                "en" -> {
                    Pair(faq.question.en, faq.answer[0].content.en)
                }

                "ar" -> {
                    Pair(faq.question.ar, faq.answer[0].content.ar)
                }

                "ru" -> {
                    Pair(faq.question.ru, faq.answer[0].content.ru)
                }

                "hi" -> {
                    Pair(faq.question.hi, faq.answer[0].content.hi)
                }

                else -> {
                    Pair(faq.question.en, faq.answer[0].content.en)
                }
            }

           // If the chosen translation is null, for example a missing "ru" question, the English
           // text is shown instead.
           if (question !=null){
               view.findViewById<TextView>(R.id.txtFaqHeader).setHtml(question)
           } else {
               view.findViewById<TextView>(R.id.txtFaqHeader).setHtml(faq.question.en)

           }

            if (answer !=null){
               view.findViewById<TextView>(R.id.txtFaqDetail).setHtml(answer)
           } else {
               view.findViewById<TextView>(R.id.txtFaqDetail).setHtml(faq.answer[0].content.en)

           }

            // Each bind collapses the panel without animation, so a recycled view never opens
            // already expanded.
            expansionLayout.collapse(false)
        }

        /**
         * COMPACT mode separates block elements with single line breaks.
         */
        private fun TextView.setHtml(html: String) {
            text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
        }

        override fun onClick(v: View) {
            val dialog = ParkingRateDialog()
            // Showing the dialog on FaqDialog's child fragment manager ties its lifetime to the
            // bottom sheet.
            dialog.show(this@FaqAdapter.dialog.childFragmentManager, dialog.tag)
        }
    }
}
