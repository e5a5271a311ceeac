/*
 * Retrofit calls for app content: alerts, about-us text, FAQs, contacts, Wi-Fi and baggage rules,
 * plus feedback and image upload. Most replies come wrapped in ShjResponse; the about-us call uses
 * DataObjResponse with Privacy as its type.
 */
package com.briraria.sia.api

import com.briraria.sia.model.BaggageRestriction
import com.briraria.sia.model.Contact
import com.briraria.sia.model.DataObjResponse
import com.briraria.sia.model.Faq
import com.briraria.sia.model.MsgAlert
import com.briraria.sia.model.Privacy
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.model.WiFiModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiContent {

    @POST("/notificatonroute/launchalert")
    fun emergencyMsg(@Body body : Map<String, String>): Observable<ShjResponse<MsgAlert>>

    @POST("/contentroute/getaboutusforapp")
    fun fetchAboutUs(@Body body : Map<String, String>): Observable<DataObjResponse<Privacy>>

    @POST("/contentroute/getfaqs")
    fun fetchFaq(@Body body: Map<String, String>): Observable<ShjResponse<Faq>>

    @POST("/contentroute/getcontacts")
    fun fetchContact(@Body body : Map<String, String>): Observable<ShjResponse<Contact>>

    /**
     * A raw RequestBody lets the caller send multipart or other encoded form data; the reply
     * payload is left untyped as Any.
     */
    @POST("/campaignsroute/addreview")
    fun sendFeedback(@Body body: RequestBody): Observable<ShjResponse<Any>>

    /**
     * Shares its path with ApiAuthentication.uploadImage; here the reply is read as ShjResponse
     * instead.
     */
    @POST("/loginroute/uploadimage")
    fun uploadFeedBackImage(@Body body : Map<String, String>): Observable<ShjResponse<Any>>


    @POST("/contentroute/getwififorapp")
    fun wifiContent(@Body body : Map<String, String>): Observable<ShjResponse<WiFiModel>>

    @POST("/contentroute/getprohibiteditemforapp")
    fun baggageRestriction(@Body body : Map<String, String>): Observable<ShjResponse<BaggageRestriction>>
}
