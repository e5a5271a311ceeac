package com.briraria.sia.ui.notification

/**
 * View-type ids; each row kind needs its own value.
 */
private const val USER_SCRIPT = 1
private const val NLP_SCRIPT = 2
private const val FLIGHT_SCRIPT = 3
private const val POI_DETAIL = 4
private const val NAVIGATE = 5
private const val SECTION_HEADER = 6
