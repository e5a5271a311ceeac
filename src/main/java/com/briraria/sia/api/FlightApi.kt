/*
 * Flight endpoints: the feed is read by GET with query parameters, while the near-gate, pin,
 * unpin, gate, test-notification and calendar-flight calls POST bodies.
 */
package com.briraria.sia.api

import com.briraria.sia.model.DataObjResponse
import com.briraria.sia.model.Flight
import com.briraria.sia.model.FlightResponse
import com.briraria.sia.model.PinnedFlight
import com.briraria.sia.model.ShowGateResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface FlightApi{
    /**
     * With no leading slash, this resolves under the base URL's path; the start and end times go
     * out as plain Long query values.
     */
    @GET("flightsroute/getflightfeed")
    fun fetchFlight(@Query("appname") appName: String,
                    @Query("starttime") startTime: Long,
                    @Query("endtime") endTime: Long): Observable<FlightResponse>

    /**
     * Same endpoint as fetchFlight, but the caller builds the query; encoded = true sends keys and
     * values as given, so they must already be URL-encoded.
     */
    @GET("flightsroute/getflightfeed")
    fun newfetchFlight(@QueryMap(encoded = true) params: HashMap<String, String>): Observable<FlightResponse>

    @POST("flightsroute/getneargate")
    fun nearByPoi(@Body body: Map<String, String>): Observable<FlightResponse>

    @POST("/flightsroute/pinflight")
    fun pinFlight(@Body body: Map<String, String>): Observable<PinnedFlight>

    @POST("/flightsroute/sendnotification")
    fun pushNotificationTest(@Body body: Map<String, String>): Observable<PinnedFlight>

    @POST("/flightsroute/removepinflight")
    fun deleteFlight(@Body body: Map<String, String>): Observable<PinnedFlight>

    @POST("/flightsroute/getgate")
    fun getFlightGate(@Body body: Map<String, String>): Observable<ShowGateResponse>

    @POST("/flightsroute/getflight")
    fun pinFlightFromCalendar(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<DataObjResponse<Flight>>
}
