package com.briraria.sia.model

/**
 * An emergency alert (launchalert): its title and text.
 */
data class MsgAlert(
    val title: String?,
    val body: String?
)
