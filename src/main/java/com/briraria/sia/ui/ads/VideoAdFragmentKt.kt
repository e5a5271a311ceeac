package com.briraria.sia.ui.ads

/**
 * Bundle key shared by newInstance and onCreate for the parcelled ad.
 */
internal const val ARG_ADS = "ad_object"
