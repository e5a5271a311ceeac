/*
 * Flight row within a numbered section; type() reports ITEM, and sectionItem() returns the flight.
 */
package com.briraria.sia.ui.flight

import com.briraria.sia.model.Flight

class SectionItem(private val section: Int, val flight: Flight) : Section {

    override fun type(): Int {
        return ITEM
    }

    override fun section(): Int {
        return section
    }

    fun sectionItem(): Flight {
        return flight
    }

}
