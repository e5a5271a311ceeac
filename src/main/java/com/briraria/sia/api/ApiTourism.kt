/*
 * Posts a string-map body to fetch tourism items for the app, delivered as an RxJava Observable.
 */
package com.briraria.sia.api

import com.briraria.sia.model.Feeds
import com.briraria.sia.model.ShjResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiTourism {

    /**
     * Returns the same ShjResponse<Feeds> type as ApiNews.fetchNewsFeed.
     */
    @POST("/contentroute/getalltourismforapp")
    fun fetchTourism(@Body body: Map<String, String>): Observable<ShjResponse<Feeds>>
}
