/*
 * Moshi-mapped contact: JSON keys label and contact_number fill name and number, and the
 * label_multilingual value defaults to null.
 */
package com.briraria.sia.model

import com.squareup.moshi.Json

data class Contact(
        @Json(name = "label")
        var name: String,
        @Json(name = "label_multilingual")
        var labelMultilingual: MultiLingualData? = null,
        @Json(name = "contact_number")
        var number: String
)
