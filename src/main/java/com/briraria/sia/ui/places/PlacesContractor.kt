/*
 * Declares the places screen contract: the presenter loads points of interest by token, ads by
 * airport and place names, and favourites by unique id, and hands each list back to the view.
 */
package com.briraria.sia.ui.places

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.AdsType
import com.briraria.sia.model.PoiDetail

interface PlacesContractor {
    interface View : BaseMvpView {
        fun poiData(poiList: List<PoiDetail>)
        fun showFav(poiList: List<PoiDetail>)
        fun showAds(adsList: List<AdsType>)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadPoi(token:String)
        fun fetchAds(airportCode: String, placeName: String, childPlaceName: String)

        fun fetchFav(uniqueId:String)
    }
}
