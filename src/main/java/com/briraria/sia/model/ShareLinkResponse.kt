package com.briraria.sia.model

/**
 * Reply of getsharestatus: the user sharing the link, or null when the link is no longer live.
 */
data class ShareLinkResponse(
    val data: User?
)
