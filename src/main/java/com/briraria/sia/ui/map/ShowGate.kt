/*
 * Contract for two gate navigation calls: one takes a POI, the other takes nothing.
 */
package com.briraria.sia.ui.map

import com.briraria.sia.model.PoiDetail

interface ShowGate {
    fun navigateToGate(poiDetail: PoiDetail)
    fun navigateToEmgGate()
}
