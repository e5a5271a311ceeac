package com.briraria.sia.model

/**
 * The IP-region lookup (GET /json). status is "success" when the lookup worked; the whole object
 * is sent on as JSON (deviceDetail) with the user details and the ad analytics.
 */
data class IpDetail(
    val status: String,
    val country: String? = null,
    val countryCode: String? = null,
    val region: String? = null,
    val regionName: String? = null,
    val city: String? = null,
    val zip: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val timezone: String? = null,
    val isp: String? = null,
    val org: String? = null,
    val query: String? = null
)
