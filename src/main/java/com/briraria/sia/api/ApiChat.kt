/*
 * Posts a chat message map and gets back a list of NLP reply models.
 */
package com.briraria.sia.api

import com.briraria.sia.model.NlpChatModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiChat {
    /**
     * The path "." resolves to the base URL itself.
     */
    @POST(".")
    fun chatIntent(@Body body: Map<String, String>): Observable<List<NlpChatModel>>
}
