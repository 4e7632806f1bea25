package com.tormelin.ereader.widget.pagergrid

import android.graphics.PointF
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Lays items out in pages of rows x cols cells, page after page along the orientation (1
 * horizontal, 0 vertical); each cell takes an equal share of the list's size.
 */
class PagerGridLayoutManager @JvmOverloads constructor(
    private val rows: Int = 2,
    private val cols: Int = 3,
    private val orientation: Int = HORIZONTAL
) : RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {

    interface OnPageChangeListener {
        fun onPageSelected(index: Int)
    }

    private var listener: OnPageChangeListener? = null
    private var offset = 0
    private var pendingPage = -1
    private var currentPage = -1

    private val horizontal get() = orientation == HORIZONTAL
    /** Items on one page. */
    val perPage get() = rows * cols
    private val pageSize get() = if (horizontal) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
    private val maxOffset get() = (getTotalPageCount() - 1).coerceAtLeast(0) * pageSize

    fun setOnPageChangeListener(listener: OnPageChangeListener?) {
        this.listener = listener
    }

    fun getTotalPageCount(): Int = (itemCount + perPage - 1) / perPage

    /** The page nearest to the current scroll position. */
    fun getCurrentPage(): Int = if (pageSize <= 0) 0 else (offset.toFloat() / pageSize).roundToInt()

    /** Pixels to scroll for the page holding position to be in place. */
    fun getSnapOffset(position: Int): Int = position / perPage * pageSize - offset

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT
    )

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0
            return
        }
        if (pendingPage >= 0) {
            offset = pendingPage * pageSize
            pendingPage = -1
        }
        offset = offset.coerceIn(0, maxOffset)
        fill(recycler)
        dispatchPage()
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val size = pageSize
        val cellW = (width - paddingLeft - paddingRight) / cols
        val cellH = (height - paddingTop - paddingBottom) / rows
        if (size <= 0 || cellW <= 0 || cellH <= 0) return
        for (i in 0 until itemCount) {
            val page = i / perPage
            val index = i % perPage
            var left = paddingLeft + index % cols * cellW
            var top = paddingTop + index / cols * cellH
            if (horizontal) left += page * size - offset else top += page * size - offset
            val start = if (horizontal) left else top
            if (start + (if (horizontal) cellW else cellH) <= 0 || start >= size + (if (horizontal) paddingLeft else paddingTop)) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(cellW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cellH, View.MeasureSpec.EXACTLY)
            )
            layoutDecorated(view, left, top, left + cellW, top + cellH)
        }
    }

    override fun canScrollHorizontally() = horizontal

    override fun canScrollVertically() = !horizontal

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler)

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        val target = (offset + delta).coerceIn(0, maxOffset)
        val consumed = target - offset
        offset = target
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        if (position !in 0 until itemCount) return
        pendingPage = position / perPage
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = LinearSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
        val direction = Integer.signum(getSnapOffset(targetPosition)).toFloat()
        return if (horizontal) PointF(direction, 0f) else PointF(0f, direction)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) dispatchPage()
    }

    private fun dispatchPage() {
        val page = getCurrentPage()
        if (page != currentPage) {
            currentPage = page
            listener?.onPageSelected(page)
        }
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State) = offset
    override fun computeHorizontalScrollRange(state: RecyclerView.State) = maxOffset + pageSize
    override fun computeHorizontalScrollExtent(state: RecyclerView.State) = pageSize
    override fun computeVerticalScrollOffset(state: RecyclerView.State) = offset
    override fun computeVerticalScrollRange(state: RecyclerView.State) = maxOffset + pageSize
    override fun computeVerticalScrollExtent(state: RecyclerView.State) = pageSize

    companion object {
        const val VERTICAL = 0
        const val HORIZONTAL = 1
    }
}
