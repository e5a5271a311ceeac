package com.briraria.sia.utils

/**
 * Places watched by geofences. Each key is the geofence request id.
 */
object AppConstant {

    data class Landmark(val latitude: Double, val longitude: Double)

    val GEOFENCE_LANDMARKS: Map<String, Landmark> = linkedMapOf(
        "Sharjah International Airport" to Landmark(25.321679, 55.520778)
    )
}
