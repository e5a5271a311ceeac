package com.briraria.sia.ui

import android.Manifest

/**
 * Separate request codes let the permission result tell the Wi-Fi and location request apart from
 * the calendar request.
 */
private const val REQUEST_PERMISSIONS_REQUEST_CODE = 67
private const val REQUEST_PERMISSIONS_CALENDAR_CODE = 68
val PERMISSIONS = arrayOf(
    android.Manifest.permission.CHANGE_WIFI_STATE,
    Manifest.permission.ACCESS_WIFI_STATE,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION)
