package com.briraria.sia.helper

import android.graphics.RectF

/**
 * One bar of the speech level indicator: centred on (x, y), `radius` wide on each side, `height`
 * tall (never less than a circle, 2 * radius), growing up to `maxHeight`. Drawn as a round rect.
 */
class RecognitionBar(
    var x: Int,
    var y: Int,
    var height: Int,
    val maxHeight: Int,
    val radius: Int
) {
    val rect = RectF()

    init {
        update()
    }

    /** Recomputes rect after x, y or height changed. */
    fun update() {
        val half = maxOf(height, radius * 2) / 2f
        rect.set((x - radius).toFloat(), y - half, (x + radius).toFloat(), y + half)
    }
}
