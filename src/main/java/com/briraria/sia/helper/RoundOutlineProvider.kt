/*
 * Rounds a view's outline to its background's bounds using the given corner radius.
 */
package com.briraria.sia.helper

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(val round: Float) : ViewOutlineProvider() {
    private val rect: Rect = Rect()
    override fun getOutline(view: View?, outline: Outline?) {
        // If the view or background is null, the previous bounds stay in rect.
        view?.background?.copyBounds(rect)
        outline?.setRoundRect(rect, round)
    }
}
