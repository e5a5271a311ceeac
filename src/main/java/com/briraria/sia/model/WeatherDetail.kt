/*
 * Maps one weather condition entry of a JSON response through Gson annotations.
 */
package com.briraria.sia.model

import com.google.gson.annotations.SerializedName

/**
 * Each field is nullable and defaults to null.
 */
data class WeatherDetail (

    @SerializedName("id" ) var id          : Int?    = null,
    @SerializedName("main" ) var main        : String? = null,
    @SerializedName("description" ) var description : String? = null,
    @SerializedName("icon" ) var icon        : String? = null

)
