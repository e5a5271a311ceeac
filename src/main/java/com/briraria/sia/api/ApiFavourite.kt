/*
 * Retrofit calls to read, add and remove the user's favourite points of interest; all three post a
 * string map and decode ShjResponse of PoiDetail.
 */
package com.briraria.sia.api

import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.ShjResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiFavourite {

    @POST("/favouriteroute/getfavourite")
    fun fetchFav(@Body body : Map<String, String>): Observable<ShjResponse<PoiDetail>>

    @POST("/favouriteroute/addfavourites")
    fun addFavourite(@Body body : Map<String, String>): Observable<ShjResponse<PoiDetail>>

    @POST("/favouriteroute/removefavourite ")
    fun removeFavourite(@Body body : Map<String, String>): Observable<ShjResponse<PoiDetail>>
}
