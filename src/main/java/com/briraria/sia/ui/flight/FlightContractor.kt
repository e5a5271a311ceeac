/*
 * Defines the MVP pair for the flight screen. The presenter loads flights for a time window, the
 * saved flights and an airline map from an asset, and hands each result to the matching View
 * method.
 */
package com.briraria.sia.ui.flight

import android.content.Context
import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.Flight

object FlightContractor {
    interface View : BaseMvpView {
        fun showFlights(flightList: List<Flight>, isScrolled: Boolean)

        fun showSaveFlight(flightList: MutableList<Flight>)

        fun showAirLineData(hashMapFlights: HashMap<String, Array<String>>)
    }


    interface Presenter : BaseMvpPresenter<View> {
        fun loadFlights(startTime: Long, endTime:Long, isScrolled:Boolean)

        fun fetchAllSaveFlight()

        fun loadAirLineData(context: Context, fileName: String)
    }
}
