package com.briraria.sia.ui.profile.BPScanner

/**
 * Has the same value as the literal 110 passed to requestPermissions in BarcodeScannerDialog.
 */
private const val REQUEST_CAMERA_PERMISSIONS = 110
