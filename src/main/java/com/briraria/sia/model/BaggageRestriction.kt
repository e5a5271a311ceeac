/*
 * Holds one baggage restriction record: id, app name, icon, numeric updated value, and text or
 * multilingual data, both nullable.
 */
package com.briraria.sia.model

data class BaggageRestriction(
        val _id: String,
        val data_multilingual: MultiLingualData?,
        val text: String?,
        val appname: String,
        val imgIcon: String,
        val updated: Long
)
