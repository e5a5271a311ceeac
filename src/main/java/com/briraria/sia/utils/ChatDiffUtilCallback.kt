package com.briraria.sia.utils

import androidx.recyclerview.widget.DiffUtil
import com.briraria.sia.model.ChatModel

/**
 * Takes the new list first, then the old one (ChatAdapter.updateList's order). Chat entries have
 * no id: the same entry is one with the same type, text and intent.
 */
class ChatDiffUtilCallback(
    private val newList: List<ChatModel>,
    private val oldList: List<ChatModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.type == new.type && old.userText == new.userText && old.intent == new.intent
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
