package com.briraria.sia.model

import com.google.gson.annotations.SerializedName

/**
 * The "main" block of the weather reply; temp is in degrees Celsius (units=metric).
 */
data class TempDetail(
    @SerializedName("temp") var temp: Double? = null
)
