package com.briraria.sia.model

/**
 * One turn-by-turn row: the instruction (e.g. "turn left") and the distance of that leg.
 */
class NavDetails(private val direction: String, private val distanceStr: String) {

    fun getDirection(): String = direction

    fun getDistanceStr(): String = distanceStr
}
