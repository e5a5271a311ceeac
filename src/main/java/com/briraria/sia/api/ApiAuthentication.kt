/*
 * Retrofit endpoints for mobile-client login and account calls; each posts a body, and all but the
 * share-status call decode the reply as LoginResponse.
 */
package com.briraria.sia.api

import com.briraria.sia.model.LoginResponse
import com.briraria.sia.model.ShareLinkResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiAuthentication {

    @POST("/loginroute/authenticate/verifymobile")
    fun verifyNumber(@Body body : Map<String, String>): Observable<LoginResponse>

    /**
     * Takes a raw RequestBody rather than a map, so the caller picks the encoding, for example
     * multipart or JSON.
     */
    @POST("/loginroute/authenticate/mobileclient/signin")
    fun signIn(@Body body : RequestBody): Observable<LoginResponse>

    @POST("/loginroute/authenticate/refreshclient")
    fun refreshClient(@Body body : Map<String, String>): Observable<LoginResponse>


    @POST("/loginroute/authenticate/mobileclient/signup")
    fun signUp(@Body body : Map<String, String>): Observable<LoginResponse>

    @POST("/userroute/getsharestatus")
    fun shareStatus(@Body body : Map<String, String>): Observable<ShareLinkResponse>

    /**
     * With no leading slash, Retrofit resolves this path under the base URL's path rather than the
     * host root.
     */
    @POST("userroute/findupdateuser")
    fun userDetail(@Body body : Map<String, String>): Observable<LoginResponse>

    /**
     * Same path as ApiContent.uploadFeedBackImage, but here the reply is read as LoginResponse.
     */
    @POST("/loginroute/uploadimage")
    fun uploadImage(@Body body : Map<String, String>): Observable<LoginResponse>
}
