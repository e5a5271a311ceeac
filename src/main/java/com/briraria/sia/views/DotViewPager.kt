/*
 * DotViewPager keeps a cached page count and current page that drive both its measured size and
 * its drawing. setViewPager hooks three listeners into the pager: one for page selection, one for
 * adapter swaps and a data-set observer on the current adapter. Any of them leads to refresh or
 * invalidate, which re-reads the state and redraws. The width grows with the number of pages, so a
 * change in count needs a new layout, while a change of page only needs a redraw.
 */
package com.briraria.sia.views

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.briraria.sia.R

/**
 * Page indicator: one dot per page of the ViewPager given to setViewPager, the current page's dot
 * in the accent colour, the others dimmed. It follows page changes and adapter changes.
 */
class DotViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Sizes are in pixels, from dp: a 4 dp radius and an 8 dp gap between the edges of
     * neighbouring dots.
     */
    private val density = resources.displayMetrics.density
    private val dotRadius = 4 * density
    private val dotSpacing = 8 * density

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorBloody)
    }
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorBloody)
        // Same colour as the selected dot, at alpha 0x55 out of 0xFF, so unselected dots are about
        // a third opaque.
        alpha = 0x55
    }

    /**
     * Null until setViewPager is called. onMeasure and onDraw read only the two cached counters
     * below.
     */
    private var viewPager: ViewPager? = null
    private var pageCount = 0
    private var currentPage = 0

    /**
     * Only a completed page selection moves the highlight, and the dot does not follow the scroll
     * offset. A redraw is enough because the width does not depend on the current page.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    /**
     * Fires when the adapter calls notifyDataSetChanged, so added or removed pages change the
     * number of dots.
     */
    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            refresh()
        }
    }

    /**
     * The observer moves from the old adapter to the new one, so only the adapter now shown is
     * watched.
     */
    private val adapterChangeListener = ViewPager.OnAdapterChangeListener { _, oldAdapter, newAdapter ->
        oldAdapter?.unregisterDataSetObserver(dataSetObserver)
        newAdapter?.registerDataSetObserver(dataSetObserver)
        refresh()
    }

    fun setViewPager(pager: ViewPager) {
        // Detaches from any previous pager first; otherwise its page and adapter events would keep
        // changing this indicator.
        viewPager?.let {
            it.removeOnPageChangeListener(pageChangeListener)
            it.removeOnAdapterChangeListener(adapterChangeListener)
            it.adapter?.unregisterDataSetObserver(dataSetObserver)
        }
        viewPager = pager
        pager.addOnPageChangeListener(pageChangeListener)
        pager.addOnAdapterChangeListener(adapterChangeListener)
        pager.adapter?.registerDataSetObserver(dataSetObserver)
        refresh()
    }

    private fun refresh() {
        val pager = viewPager
        // With no pager or no adapter the count is 0, so the view measures to its padding only and
        // draws nothing.
        pageCount = pager?.adapter?.count ?: 0
        currentPage = pager?.currentItem ?: 0
        // Needed because the desired width depends on pageCount.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, with 3 pages at density 2 (radius 8 px, gap 16 px), the width is 3·16 +
        // 2·16 = 80 px.
        val dotsWidth = if (pageCount > 0) pageCount * 2 * dotRadius + (pageCount - 1) * dotSpacing else 0f
        val desiredWidth = (dotsWidth + paddingLeft + paddingRight).toInt()
        val desiredHeight = (2 * dotRadius + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 0) return
        val dotsWidth = pageCount * 2 * dotRadius + (pageCount - 1) * dotSpacing
        val contentWidth = width - paddingLeft - paddingRight
        // The first dot's centre is the left edge of the centred row plus one radius. If the view
        // is narrower than the row, the row overflows equally on both sides.
        var cx = paddingLeft + (contentWidth - dotsWidth) / 2 + dotRadius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until pageCount) {
            // A currentPage outside 0 until pageCount leaves every dot dimmed.
            canvas.drawCircle(cx, cy, dotRadius, if (i == currentPage) selectedPaint else unselectedPaint)
            cx += 2 * dotRadius + dotSpacing
        }
    }
}
