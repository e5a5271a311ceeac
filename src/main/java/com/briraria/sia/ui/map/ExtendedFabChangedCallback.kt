/*
 * Callback for an ExtendedFloatingActionButton: when the button extends it is tinted blue, while
 * show and shrink keep the default handling and only add a debug log line.
 */
package com.briraria.sia.ui.map

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

 class ExtendedFabChangedCallback internal constructor() : ExtendedFloatingActionButton.OnChangedCallback() {
    override fun onExtended(extendedFab: ExtendedFloatingActionButton?) {
        Log.d("TAG", "onExtended: ")
        // When the button passed in is null, the ?. call skips the tint.
        extendedFab?.backgroundTintList = ColorStateList.valueOf(Color.BLUE)
    }

    override fun onShown(extendedFab: ExtendedFloatingActionButton?) {
        super.onShown(extendedFab)
        Log.d("TAG", "onShown: ")
    }

    override fun onShrunken(extendedFab: ExtendedFloatingActionButton?) {
        super.onShrunken(extendedFab)
        Log.d("TAG", "onShrunken: ")
    }
}
