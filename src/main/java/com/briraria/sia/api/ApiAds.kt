/*
 * Retrofit declarations for advertising: an IP lookup and an ad-detail request, each returned as
 * an RxJava Observable.
 */
package com.briraria.sia.api

import com.briraria.sia.model.AdsType
import com.briraria.sia.model.IpDetail
import com.briraria.sia.model.ShjResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiAds {

    /**
     * The leading slash makes Retrofit resolve this against the host root.
     */
    @GET("/json")
    fun fetchIpDetail(): Observable<IpDetail>

    @POST("/clientadvroutes/getadvdetail")
    fun fetchAds(@Body body: Map<String, String>): Observable<ShjResponse<AdsType>>
}
