package com.briraria.sia.model

/**
 * One quick-reply choice of a chat message; text is shown on the button and sent when tapped.
 */
data class ComponentData(
    val text: String
)
