package com.briraria.sia.ui.chat

/**
 * Private to this file; ChatListAdapterKt.kt keeps its own copy with the same values.
 */
private const val USER_SCRIPT = 1

private const val NLP_SCRIPT = 2

private const val FLIGHT_SCRIPT = 3

private const val POI_DETAIL = 4

private const val NAVIGATE = 5

private const val SECTION_HEADER = 6
