/*
 * Declares callbacks for flight changes, dialog closing, flight sharing, calendar permission
 * answers and header translation.
 */
package com.briraria.sia.ui

import com.briraria.sia.model.Flight

interface FlightUpdate {
    fun onChange(previous: Flight?, updated: Flight)

    fun closeDialog()

    fun shareFlight(flightId: String)

    fun calendarPermission(isAccept: Boolean)

    fun translateHeader()
}
