/*
 * Turns the places screen's requests into network calls and routes the answers back to the
 * attached view. Each method builds a parameter map tagged with appname, subscribes on the io
 * scheduler and observes on the main thread, so view callbacks run on the UI thread. Points of
 * interest and favourites are built through ApiManager.getClient with the view's context and
 * therefore need a view attached when called; ads come from ApiManager.getAds, which takes no
 * context. Failures reach the view as a message for points and favourites, while ad failures are
 * only logged.
 */
package com.briraria.sia.ui.places

import android.util.Log
import com.briraria.sia.api.ApiAds
import com.briraria.sia.api.ApiFavourite
import com.briraria.sia.api.ApiMap
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.FlightResponse
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ShjResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class PlacesPresenter : BaseMvpPresenterImpl<PlacesContractor.View>(), PlacesContractor.Presenter {
    override fun loadPoi(token:String) {
        val paramsMap = HashMap<String, String>()
        paramsMap["appname"] = "sharjah"
        paramsMap["token"] =token

        // mView!! throws if no view is attached at call time, before any request is made.
        val apiPois = ApiManager.getClient(
            mView!!.context,
            ApiMap::class.java
        )
        val call: Observable<FlightResponse> =
            apiPois.fetchPois(paramsMap)
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<FlightResponse?>() {
                override fun onNext(response: FlightResponse) {
                    // Null dereferences and illegal arguments raised while handling the response
                    // are printed instead of reaching onError.
                    try {

                        // Only a successful response reaches the view; any other status leaves the
                        // screen unchanged.
                        when {
                            response.success -> {
                                mView?.poiData(response.data)
                            }
                            response.status == -1 -> {
                                if(response.message.equals("Failed to authenticate token.",true)){

                                }
                            }
                        }
                    }catch (e:KotlinNullPointerException){
                        e.printStackTrace()
                    }catch (e:IllegalArgumentException){
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    try {
                        // A throwable with a null message makes the !! throw, which is caught, so
                        // nothing is shown in that case.
                        mView?.showMessage(e.message!!)
                    }catch (e:KotlinNullPointerException){
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                }
            })
    }

    override fun fetchAds(airportCode: String, placeName: String, childPlaceName: String) {
        // Unlike the other calls this one does not read mView, so it can be issued without a view
        // attached.
        val apiAds = ApiManager.getAds(ApiAds::class.java)
        val params = HashMap<String, String>()
        params["appname"] = "sharjah"
        params["airportCode"] = airportCode
        params["placeName"] = placeName
        params["childPlaceName"] = childPlaceName
        apiAds.fetchAds(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.success) {
                    val adList = response.data
                    // An empty ad list is dropped here, so showAds is never called with nothing to
                    // show.
                    if (adList.isNotEmpty()){
                        mView?.showAds(adList)
                    }
                }
            }, { t ->
                Log.d("TAG", "pop up ad error ${t.localizedMessage}")
            })
    }

    override fun fetchFav(uniqueId: String) {
        val map = HashMap<String, String>()
        map["appname"] = "sharjah"
        map["uniqueId"] = uniqueId
        // mView?.context!! throws if the view has been detached.
        val apiFavourite = ApiManager.getClient(
            mView?.context!!,
            ApiFavourite::class.java
        )
        val call: Observable<ShjResponse<PoiDetail>> = apiFavourite.fetchFav(map)
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ShjResponse<PoiDetail>?>() {
                override fun onNext(response: ShjResponse<PoiDetail>) {
                    try {
                        if (response.success) {
                            mView?.showFav(response.data)
                        }
                    }catch (e:KotlinNullPointerException){
                        e.printStackTrace()
                    }catch (e:IllegalArgumentException){
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    try {
                        // Same null-message handling as in loadPoi.
                        mView?.showMessage(e.message!!)
                    }catch (e:KotlinNullPointerException){
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                }
            })
    }


}
