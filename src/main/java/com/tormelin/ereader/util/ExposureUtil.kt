package com.tormelin.ereader.util

import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.kt.getVisibleAreaPercent

/**
 * Which items of a list are on screen, for exposure reports.
 */
object ExposureUtil {

    /**
     * Adapter positions, in order, of the list's items of which at least [minVisiblePercent]
     * percent of the view is on screen; none while the list itself is not shown.
     */
    fun getVisiblePositions(recyclerView: RecyclerView?, minVisiblePercent: Int = 1): ArrayList<Int> {
        val positions = ArrayList<Int>()
        if (recyclerView == null || !recyclerView.isShown) return positions
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && child.getVisibleAreaPercent() >= minVisiblePercent) {
                positions.add(position)
            }
        }
        positions.sort()
        return positions
    }
}
