/*
 * Holds one parking rate's Int emoji, its name and its price as text.
 */
package com.briraria.sia.model

data class ParkingRate(
    var emoji: Int,
    var name: String,
    var price: String
)
