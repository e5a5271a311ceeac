/*
 * Posts a string map to fetch the news feed, returned as ShjResponse of Feeds.
 */
package com.briraria.sia.api

import com.briraria.sia.model.Feeds
import com.briraria.sia.model.ShjResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiNews {

    @POST("/contentroute/getallnewsforapp")
    fun fetchNewsFeed(@Body body: Map<String, String>): Observable<ShjResponse<Feeds>>
}
