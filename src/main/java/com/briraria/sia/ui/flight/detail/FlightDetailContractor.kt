/*
 * Defines the contract between the flight detail screen and its presenter. The presenter takes
 * actions such as loading nearby POIs for a gate with a token, saving or removing a flight,
 * loading weather for a city and showing the gate, and it reports results back through the View
 * callbacks.
 */
package com.briraria.sia.ui.flight.detail

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.Flight
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.model.WeatherResponse

object FlightDetailContractor {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadPoi(gate: String, token: String)
        fun removeFlight(flight: Flight)
        fun saveFlight(flight: Flight)
        fun loadWeather(cityName: String)
        fun showGate(flight: Flight)
    }

    interface View : BaseMvpView {
        fun showNearPoi(poiDetails: List<PoiDetail>)
        fun actionComplete()
        fun showWeather(weatherResponse: WeatherResponse, cityName: String)
        fun flightSaved(isSaved: Boolean)
        /**
         * remove defaults to false, so callers may omit it.
         */
        fun finishActivity(remove: Boolean = false)
        fun gateDetail(poiDetails: PoiDetail)
        fun updateFlight(updateFlight: UpdateFlight)
    }
}
