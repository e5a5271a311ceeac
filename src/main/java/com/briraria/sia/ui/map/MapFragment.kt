package com.briraria.sia.ui.map

import android.Manifest

/**
 * The four permissions are requested as one group. This is a top-level var, so any code in the
 * module can reassign it.
 */
var PERMISSIONS = arrayOf(
    Manifest.permission.CHANGE_WIFI_STATE,
    Manifest.permission.ACCESS_WIFI_STATE,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION
)
