/*
 * Orders flights by their estimatedTime strings, compared as text with compareValues.
 */
package com.briraria.sia.ui.flight

import com.briraria.sia.model.Flight

class FlightTimeComparator : Comparator<Flight> {
    override fun compare(o1: Flight, o2: Flight): Int {
        return compareValues(o1.estimatedTime, o2.estimatedTime)

    }
}
