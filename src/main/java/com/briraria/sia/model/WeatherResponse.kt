/*
 * Top-level Gson model of a weather response: code, temperature detail and condition list.
 */
package com.briraria.sia.model

import com.google.gson.annotations.SerializedName

/**
 * dt is a non-null Long defaulting to 0, unlike the nullable fields beside it.
 */
data class WeatherResponse (

    @SerializedName("cod") var cod    : String?          = null,
    @SerializedName("main") var main   : TempDetail?      = null,
    @SerializedName("dt") var dt     : Long            = 0,
    @SerializedName("weather") var weather: MutableList<WeatherDetail>? = null
)
