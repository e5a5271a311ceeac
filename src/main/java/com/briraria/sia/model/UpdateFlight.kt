package com.briraria.sia.model

/**
 * Payload of the socket event "flightupdate": the flight before and after the change.
 */
data class UpdateFlight(
    val previousFlight: Flight,
    val updatedFlight: Flight
)
