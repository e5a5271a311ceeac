/*
 * One chat entry; type and searchedItem can be reassigned, and searchedItem defaults to null.
 */
package com.briraria.sia.model

data class ChatModel(var type: String, val userText: String?, val userReplyType: String, val response: Any, val intent: String,val entities: Any?, val status: Boolean,var searchedItem: Any? = null)
