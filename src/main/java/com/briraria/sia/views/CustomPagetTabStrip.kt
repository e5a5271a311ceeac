package com.briraria.sia.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.PagerTitleStrip
import java.lang.reflect.Method

/**
 * A PagerTabStrip whose title positions the activity can set itself (updateTextPositions), e.g. to
 * follow the nearer page while the pager scrolls.
 */
class CustomPagetTabStrip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PagerTabStrip(context, attrs) {

    /**
     * Lays out the titles (and the tab indicator) for `position` scrolled by `positionOffset`,
     * through the strip's own package-private updateTextPositions. Without it (not found), the
     * strip is asked to lay itself out again.
     */
    fun updateTextPositions(position: Int, positionOffset: Float, force: Boolean) {
        val method = updateTextPositionsMethod
        if (method != null) {
            try {
                method.invoke(this, position, positionOffset, force)
                return
            } catch (e: ReflectiveOperationException) {
                e.printStackTrace()
            }
        }
        requestLayout()
    }

    private companion object {
        val updateTextPositionsMethod: Method? by lazy {
            try {
                PagerTitleStrip::class.java.getDeclaredMethod(
                    "updateTextPositions",
                    Int::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType
                ).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                null
            }
        }
    }
}
