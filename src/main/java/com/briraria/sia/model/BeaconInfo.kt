/*
 * Gson-mapped beacon record; each SerializedName repeats its property name, so JSON keys equal the
 * Kotlin field names.
 */
package com.briraria.sia.model

import com.google.gson.annotations.SerializedName

data class BeaconInfo(
        @SerializedName("uniqueId")
        val uniqueId: String,
        @SerializedName("level")
        val level: String,
        @SerializedName("enabled")
        val enabled: Boolean)
