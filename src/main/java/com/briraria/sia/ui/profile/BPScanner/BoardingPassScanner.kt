package com.briraria.sia.ui.profile.BPScanner

/**
 * Request code of BarcodeScannerDialog's camera permission request.
 */
internal const val REQUEST_CAMERA_PERMISSIONS = 110
