package com.briraria.sia.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose paging by touch can be switched off (disableSwipe(true)), for pages that need
 * horizontal drags themselves. setCurrentItem still works while swiping is off.
 */
class CustomViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var swipeDisabled = false

    fun disableSwipe(disable: Boolean) {
        swipeDisabled = disable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !swipeDisabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !swipeDisabled && super.onTouchEvent(ev)
}
