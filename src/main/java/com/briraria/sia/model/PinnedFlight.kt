/*
 * Pairs a data String with a success flag that defaults to false.
 */
package com.briraria.sia.model

data class PinnedFlight(
    var success: Boolean = false,
    var data: String
)
