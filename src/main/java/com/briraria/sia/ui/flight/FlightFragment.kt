package com.briraria.sia.ui.flight

import android.Manifest

/**
 * Needed before getCalenderEvent can query the calendar provider.
 */
var PERMISSIONS = arrayOf(
    Manifest.permission.READ_CALENDAR)
