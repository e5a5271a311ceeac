package com.briraria.sia.model

/**
 * Reply of getsharelink: url is the id other users open to follow this user's location.
 */
data class ShareLink(
    val success: Boolean,
    val url: String
)
