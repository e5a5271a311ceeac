/*
 * Lists each ComponentData as a quick-reply button labelled with its text and sends the text of a
 * tapped item to ChatFragment.quickReplyAction. Each holder registers itself as its click listener
 * once, in init. bind then swaps in the item for the current position, so a click acts on the item
 * bound last.
 */
package com.briraria.sia.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.model.ComponentData

class QuickReplyAdapter(
    val fragment: ChatFragment,
    private val componentDataList: List<ComponentData>
) : RecyclerView.Adapter<QuickReplyAdapter.QuickReplyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickReplyViewHolder {
        val inflatedView = parent.inflate(R.layout.item_quick_reply)
        return QuickReplyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return componentDataList.size
    }

    override fun onBindViewHolder(viewHolder: QuickReplyViewHolder, position: Int) {
        viewHolder.bind(componentDataList[position])
    }

    inner class QuickReplyViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Set by bind; RecyclerView binds a holder before showing it, so onClick finds it set.
         */
        lateinit var componentData: ComponentData

        init {
            view.setOnClickListener(this)
        }

        fun bind(componentData: ComponentData) {
            this.componentData = componentData
            view.findViewById<MaterialButton>(R.id.btnQuickReply).text = componentData.text
        }

        override fun onClick(v: View?) {
            fragment.quickReplyAction(componentData.text)
        }

    }
}
