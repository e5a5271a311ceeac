package com.briraria.sia.model

/**
 * The list reply most content calls share: a success flag and the items in data.
 */
data class ShjResponse<T>(
    val success: Boolean,
    val data: ArrayList<T>
)
