package com.briraria.sia.ui.flight

import androidx.recyclerview.widget.RecyclerView

/**
 * Pages the flight list by time window. It starts from the window already loaded
 * [startTime, endTime). Scrolled to the bottom, it asks for the next window of the same length
 * (starting at the latest end loaded so far). It asks once, until the list changes or the user
 * scrolls away from the bottom. It never asks for an earlier window (isPrevious is always false):
 * the list can only append a page after the later flights.
 */
abstract class OnPageScroll(startTime: Long, endTime: Long) : RecyclerView.OnScrollListener() {

    private val windowLength = endTime - startTime
    private var latestEnd = endTime

    private var waitingForNext = false
    private var lastItemCount = -1

    abstract fun onLoadMore(startTime: Long, endTime: Long, isPrevious: Boolean)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (windowLength <= 0) return

        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (itemCount != lastItemCount) {
            lastItemCount = itemCount
            waitingForNext = false
        }
        if (recyclerView.canScrollVertically(1)) waitingForNext = false

        if (dy > 0 && !recyclerView.canScrollVertically(1) && !waitingForNext) {
            waitingForNext = true
            val start = latestEnd
            latestEnd += windowLength
            onLoadMore(start, latestEnd, false)
        }
    }
}
