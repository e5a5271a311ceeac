/*
 * Posts string maps to fetch points of interest, read as FlightResponse, and to request a location
 * share link.
 */
package com.briraria.sia.api

import com.briraria.sia.model.FlightResponse
import com.briraria.sia.model.ShareLink
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiMap {

    @POST("/poisroute/getpois")
    fun fetchPois(@Body body : Map<String, String>): Observable<FlightResponse>

    @POST("/userroute/getsharelink")
    fun shareLocation(@Body body : Map<String, String>): Observable<ShareLink>

}
