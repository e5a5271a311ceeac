/*
 * Pairs an id with a Content value in an immutable data class.
 */
package com.briraria.sia.model

data class WiFiModel(val _id: String, val text: Content)
