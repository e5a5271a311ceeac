package com.briraria.sia.ui.chat

import android.Manifest

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Runtime permission list for microphone input.
 */
var PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
