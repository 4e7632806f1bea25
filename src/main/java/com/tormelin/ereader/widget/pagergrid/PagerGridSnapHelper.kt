package com.tormelin.ereader.widget.pagergrid

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Makes a list laid out by PagerGridLayoutManager stop on whole pages: a fling moves one page
 * on, a slow drag settles on the nearest page.
 */
class PagerGridSnapHelper : SnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val manager = layoutManager as? PagerGridLayoutManager ?: return intArrayOf(0, 0)
        val distance = manager.getSnapOffset(manager.getPosition(targetView))
        return if (manager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val manager = layoutManager as? PagerGridLayoutManager ?: return null
        val firstOfPage = manager.getCurrentPage() * manager.perPage
        return manager.findViewByPosition(firstOfPage) ?: manager.getChildAt(0)
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val manager = layoutManager as? PagerGridLayoutManager ?: return RecyclerView.NO_POSITION
        val velocity = if (manager.canScrollHorizontally()) velocityX else velocityY
        val first = manager.getChildAt(0)?.let { manager.getPosition(it) } ?: return RecyclerView.NO_POSITION
        val perPage = manager.perPage
        val startPage = first / perPage
        val page = if (velocity > 0) startPage + 1 else startPage
        return (page.coerceIn(0, (manager.getTotalPageCount() - 1).coerceAtLeast(0))) * perPage
    }
}
