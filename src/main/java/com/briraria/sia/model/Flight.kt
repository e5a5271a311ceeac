/*
 * Defines the flight record that the app both parses from JSON and stores in a Room table, keyed
 * by id. Gson maps most keys directly, and Moshi names are given only for the four multilingual
 * fields. Because the class is Serializable, a whole Flight can also be passed as one object where
 * Java serialization is accepted.
 */
package com.briraria.sia.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Gson fills prefixIATA from either "prefixIATA" or "IATA_code", and airlineName from either
 * "airlineName" or "base_airport". Fields with defaults, such as status, duration, body, title and
 * changeStatus, may be left out of Kotlin constructor calls.
 */
@Entity
data class Flight(
    @PrimaryKey
    var id: String,
    val flightName: String,
    val airlineCode: String,
    val scheduleDate: String,
    @SerializedName(value = "prefixIATA", alternate = ["IATA_code"])
    val prefixIATA: String,
    var status:String? =null,
    val estimatedDate: String,
    val via1: String,
    val via2: String,
    val origin: String,
    val destination: String,
    val originmap: String,
    val destinationmap: String,
    val scheduleTime: String,
    val estimatedTime: String,
    @SerializedName(value = "airlineName", alternate = ["base_airport"])
    var airlineName: String,
    @SerializedName("ICAO_code")
    var icaoCode: String? = null,
    var airLineImage : String?,
    var gates : String?,
    val terminal: String,
    val duration:String?=null,
    val nature: String,
    val qualifier: String,
    val scheduledArrivalDate: String,
    val estimatedArrivalDate: String,
    val scheduledArrivalTime: String,
    val estimatedArrivalTime: String,
    val flight_number_master:String,
    val airline_code_master:String,
    val airline_name_master:String,
    val airline_code_icao_master:String,
    @SerializedName("originmap_multilingual") @Json(name = "originmap_multilingual")
    val originMapMultilingual: String?,

    @SerializedName("destinationmap_multilingual") @Json(name = "destinationmap_multilingual")
    val destMapMultilingual: String?,

    @SerializedName("airline_name_master_multilingual") @Json(name = "airline_name_master_multilingual")
    val airlineNameMasterMultilingual: String?,

    @SerializedName("status_multilingual") @Json(name = "status_multilingual")
    val statusMultilingual: String?,
    val carousel: String,
    val body : String? = null,
    val title : String? = null,
    var changeStatus: String? = null
    ) : Serializable {
    /**
     * Replaces the shown status (the status text in the app language) after a socket update.
     */
    @JvmName("changeStatusTo")
    fun setChangeStatus(status: String?) {
        // The var changeStatus already produces a JVM setter named setChangeStatus, so renaming
        // this method to changeStatusTo avoids a platform declaration clash. Java callers
        // therefore see changeStatusTo, while Kotlin callers still use setChangeStatus.
        changeStatus = status
    }
}
