/*
 * Generic response wrapper with a success flag, an optional single data item, and a nullable
 * flightdetail list of the same type T.
 */
package com.briraria.sia.model

data class DataObjResponse<T>(
        val success: Boolean,
        val data: T? = null,
        val flightdetail: List<T>?
)
