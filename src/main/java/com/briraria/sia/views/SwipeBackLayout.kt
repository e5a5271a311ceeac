/*
 * SwipeBackLayout drags its first child with a ViewDragHelper and keeps the gesture's offset from
 * the touch-down point. Both touch methods record that offset before handing the event to the
 * helper, so that tryCaptureView can check the direction. On release, onViewReleased decides
 * whether to finish and settles the view to its end position, driven by computeScroll. When the
 * helper becomes idle with finishing set, the hosting Activity is finished. Once finishing is set,
 * touches go to the default FrameLayout handling.
 */
package com.briraria.sia.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * Holds an activity's content and lets the user drag it away from dragEdge (TOP = pull down,
 * LEFT = pull right, and so on). Released past a third of the way, or flung in that direction,
 * the content slides out and the activity finishes; otherwise it springs back. enableSwipe turns
 * the gesture off, e.g. while a list inside can still scroll towards that edge.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class DragEdge { LEFT, TOP, RIGHT, BOTTOM }

    /**
     * Read anew on every callback, so changing it affects the next drag.
     */
    var dragEdge: DragEdge = DragEdge.TOP

    var enableSwipe: Boolean = true

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())
    /**
     * Eight times the platform's minimum fling speed, so only a fast flick finishes without
     * passing the distance threshold.
     */
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 8f

    private var downX = 0f
    private var downY = 0f
    private var lastDx = 0f
    private var lastDy = 0f
    /**
     * finishing is set at release when the content will slide out. finished allows only one call
     * to finish.
     */
    private var finishing = false
    private var finished = false

    /**
     * Only the first child is ever captured and moved.
     */
    private val contentView: View?
        get() = if (childCount > 0) getChildAt(0) else null

    private val isVertical: Boolean
        get() = dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM

    private val dragRange: Int
        get() = if (isVertical) height else width

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!enableSwipe || finishing) return super.onInterceptTouchEvent(ev)
        // Recorded before the helper sees the event, so movesAwayFromEdge uses this event's offset
        // when the helper asks tryCaptureView.
        trackMove(ev)
        return try {
            dragHelper.shouldInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // If the helper throws, the layout does not intercept and the children keep the event.
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableSwipe || finishing) return super.onTouchEvent(event)
        trackMove(event)
        try {
            dragHelper.processTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            return false
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Each call moves the settling view one step, and another frame is requested until it
            // arrives.
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun trackMove(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastDx = 0f
                lastDy = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                // Offsets are measured from the down point, not from the previous move.
                lastDx = ev.x - downX
                lastDy = ev.y - downY
            }
        }
    }

    /** True when the gesture so far moves mainly away from the drag edge. */
    private fun movesAwayFromEdge(): Boolean = when (dragEdge) {
        // For example, with a down at (100, 100) and a move to (110, 160), dy = 60 and dx = 10, so
        // a TOP layout captures the content.
        DragEdge.TOP -> lastDy > 0 && abs(lastDy) > abs(lastDx)
        DragEdge.BOTTOM -> lastDy < 0 && abs(lastDy) > abs(lastDx)
        DragEdge.LEFT -> lastDx > 0 && abs(lastDx) > abs(lastDy)
        DragEdge.RIGHT -> lastDx < 0 && abs(lastDx) > abs(lastDy)
    }

    private fun finishActivity() {
        if (finished) return
        finished = true
        var ctx: Context? = context
        // Unwraps ContextWrapper layers until an Activity is found. If none is found, nothing is
        // finished.
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        (ctx as? Activity)?.let {
            it.finish()
            // The content has already slid away, so the window animation is switched off.
            it.overridePendingTransition(0, 0)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            enableSwipe && child === contentView && movesAwayFromEdge()

        /**
         * A non-zero range on only one axis lets the helper capture movement along that axis
         * alone.
         */
        override fun getViewVerticalDragRange(child: View): Int = if (isVertical) height else 0

        override fun getViewHorizontalDragRange(child: View): Int = if (isVertical) 0 else width

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = when (dragEdge) {
            // For TOP, the content moves only downward, by at most its height. The unused axis
            // stays pinned at 0.
            DragEdge.TOP -> top.coerceIn(0, height)
            DragEdge.BOTTOM -> top.coerceIn(-height, 0)
            else -> 0
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = when (dragEdge) {
            DragEdge.LEFT -> left.coerceIn(0, width)
            DragEdge.RIGHT -> left.coerceIn(-width, 0)
            else -> 0
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val offset = if (isVertical) releasedChild.top else releasedChild.left
            val velocity = when (dragEdge) {
                DragEdge.TOP -> yvel
                // The velocity is negated for BOTTOM and RIGHT so that a positive value always
                // means towards closing.
                DragEdge.BOTTOM -> -yvel
                DragEdge.LEFT -> xvel
                DragEdge.RIGHT -> -xvel
            }
            // For example, with height 900, release past 300 px finishes. At 200 px it finishes
            // only if the fling beats minFlingVelocity; otherwise the content springs back to 0.
            finishing = abs(offset) > dragRange / 3 || velocity > minFlingVelocity
            var finalLeft = 0
            var finalTop = 0
            if (finishing) {
                when (dragEdge) {
                    DragEdge.TOP -> finalTop = height
                    DragEdge.BOTTOM -> finalTop = -height
                    DragEdge.LEFT -> finalLeft = width
                    DragEdge.RIGHT -> finalLeft = -width
                }
            }
            // The activity finishes once the helper is idle again (see onViewDragStateChanged).
            if (dragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
                // Starts the frames that computeScroll uses to settle the view.
                ViewCompat.postInvalidateOnAnimation(this@SwipeBackLayout)
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            // After a spring-back finishing is false, so reaching idle does nothing.
            if (state == ViewDragHelper.STATE_IDLE && finishing) {
                finishActivity()
            }
        }
    }
}
