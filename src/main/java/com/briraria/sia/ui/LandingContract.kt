/*
 * Defines the MVP contract for the landing screen: the view receives tracking data, flight
 * updates, geofence results, share status, IP details and ads to show, while the presenter loads
 * pop-up ads for a place and takes a socket to set up.
 */
package com.briraria.sia.ui

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.AdsType
import com.briraria.sia.model.IpDetail
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.model.User
import io.socket.client.Socket
import org.json.JSONObject

object LandingContract {

    interface View : BaseMvpView {
        fun stopTrack(status: Int)
        fun updateFlight(updateFlight: UpdateFlight)
        fun trackUser(json: JSONObject)
        fun checkGeoFence(isInGeofence: Boolean)
        fun linkShareStatus(user: User?)
        fun showIpDetail(ipDetail: IpDetail)
        fun showAds(adsList: List<AdsType>)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadPopAds(airportCode: String, placeName: String, childPlaceName: String)
        fun setUpSocket(socket: Socket)

    }

}
