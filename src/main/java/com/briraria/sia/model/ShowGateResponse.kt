package com.briraria.sia.model

/**
 * Reply of getgate: the gate or baggage belt as a POI, null when the backend has none.
 */
data class ShowGateResponse(
    val success: Boolean,
    val data: PoiDetail?
)
