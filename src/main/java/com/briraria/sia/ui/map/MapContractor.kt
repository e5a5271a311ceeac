/*
 * Groups the two contracts of the map screen's model-view-presenter pair. The presenter side loads
 * points of interest, builds symbol layers and requests share links. The view side receives the
 * loaded points, the beacon table, a created link and reload requests.
 */
package com.briraria.sia.ui.map

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.BeaconInfo
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ShareLink
import com.briraria.sia.model.User

object MapContractor {
    interface Presenter : BaseMvpPresenter<View> {
        fun poiImageMap(): IntArray

        fun loadPoi(token: String)

        fun addSymbolLayer(mapboxMap: MapboxMap, sourceId: String, layerId: String, features: ArrayList<Feature>)

        fun generateShareLink(user: User, token: String)
    }

    interface View : BaseMvpView {

        fun showAllPoi(poiList: MutableList<PoiDetail>)

        fun showBeaconsList(hashMapBeaconInfo: HashMap<String, BeaconInfo>)

        fun shareLink(link: ShareLink)

        fun reload()
    }
}
