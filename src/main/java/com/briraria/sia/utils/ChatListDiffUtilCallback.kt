package com.briraria.sia.utils

import androidx.recyclerview.widget.DiffUtil
import com.briraria.sia.model.NlpChatModel

/**
 * Chat messages have no id: the same message is one with the same component, text and intent.
 */
class ChatListDiffUtilCallback : DiffUtil.ItemCallback<NlpChatModel>() {

    override fun areItemsTheSame(oldItem: NlpChatModel, newItem: NlpChatModel): Boolean =
        oldItem.component == newItem.component && oldItem.msg == newItem.msg && oldItem.intent == newItem.intent

    override fun areContentsTheSame(oldItem: NlpChatModel, newItem: NlpChatModel): Boolean =
        oldItem == newItem
}
