package com.briraria.sia.model

import com.briraria.sia.R

/**
 * Omitted nlpBg falls back to the nlp_script drawable; status defaults false.
 */
data class NlpChatModel(
    var component: String,
    val msg: String?,
    val intent: String,
    val entities: Entities?,
    val component_data: List<ComponentData>?,
    var nlpBg: Int = R.drawable.nlp_script,
    val status: Boolean = false,
    val poi: PoiDetail? = null,
    var searchedItem: Any? = null
) {
    init {
        // A POI given as poi is the item the chat row shows.
        if (poi != null) searchedItem = poi
    }
}
