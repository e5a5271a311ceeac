/*
 * Shows a list of ContentModel entries as tappable rows and opens a different dialog fragment for
 * each row. onCreateViewHolder inflates item_more, onBindViewHolder passes the entry to the
 * holder, and the holder fills in the icon and name. The click handler chooses the dialog by the
 * row's adapter position, not by the entry's content, so the order of contentList must match cases
 * 0 to 5. Each dialog is shown on the host MoreDialogFragment's child fragment manager, which ties
 * it to that fragment's lifecycle.
 */
package com.briraria.sia.ui.profile.more

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briraria.sia.inflate
import com.briraria.sia.R
import com.briraria.sia.model.ContentModel
import com.briraria.sia.ui.profile.BPScanner.BarcodeScannerDialog
import com.briraria.sia.ui.profile.about.AboutDialog
import com.briraria.sia.ui.profile.feedback.FeedBackDialog
import com.briraria.sia.ui.profile.more.covidtest.CovidDialog
import com.briraria.sia.ui.profile.prohibited.ProhibitedDialog
import com.briraria.sia.ui.profile.survey.WebLinkDialog

class MoreAdapter(val moreDialogFragment: MoreDialogFragment,private val contentList: ArrayList<ContentModel>): RecyclerView.Adapter<MoreAdapter.MoreViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder {
        val view = parent.inflate(R.layout.item_more)
        return  MoreViewHolder(view)
    }

    override fun getItemCount(): Int {
       return  contentList.size
    }

    override fun onBindViewHolder(holder: MoreViewHolder, position: Int) {
        holder.bindItem(contentList[position])
    }

    inner class MoreViewHolder(val view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Set in bindItem, which runs before the row is shown. onClick reads content.name for the
         * prohibited-items and web-link dialogs, so that title follows the bound entry.
         */
        lateinit var content: ContentModel

        init {
            // The listener is registered once, when the holder is created. A recycled holder keeps
            // it and only gets new content.
            view.setOnClickListener(this)
        }

        fun bindItem(content: ContentModel){
            this.content = content
            view.findViewById<ImageView>(R.id.imgContent).setImageResource(content.imageResource)
            view.findViewById<TextView>(R.id.txtContent).text = content.name
        }

        override fun onClick(v: View?) {
            // adapterPosition is -1 (NO_POSITION) while an update is pending, and no case handles
            // it, so the tap is ignored. Positions above 5 are also ignored. For example, the row
            // at position 4 opens CovidDialog whatever its name.
            when(adapterPosition){
                0->{
                    val fragment = BarcodeScannerDialog()
                    fragment.show(moreDialogFragment.childFragmentManager,fragment.tag)
                }
                1->{
                    val fragment = ProhibitedDialog.newInstance(content.name)
                    fragment.show(moreDialogFragment.childFragmentManager,fragment.tag)
                }
                2->{
                    val fragment  = WebLinkDialog.newInstance(content.name,view.context.getString(R.string.cust_feedback_link))
                    fragment.show(moreDialogFragment.childFragmentManager,fragment.tag)
                }
                3->{
                    val fragment = FeedBackDialog()
                    fragment.show(moreDialogFragment.childFragmentManager,fragment.tag)
                }
                4->{
                    val fragment  = CovidDialog()
                    fragment.show(moreDialogFragment.childFragmentManager,fragment.tag)
                }
                5->{
                    val fragment = AboutDialog()
                    fragment.show(moreDialogFragment.childFragmentManager,fragment.tag)
                }
            }
        }
    }
}
