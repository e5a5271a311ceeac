/*
 * Text keyed by language code; en is required, while ar, hi and ru may be null.
 */
package com.briraria.sia.model

data class Content(
        val en: String,
        val ar: String?,
        val hi: String?,
        val ru: String?
)
