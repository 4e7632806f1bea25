/*
 * Gives each grid column a left offset so that spanCount items of fixed width spread across the
 * screen width, minus the margin on both sides.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.util.DisplayUtil

class GridSpaceDecoration(private val spanCount: Int, private val itemWidth: Int, private val margin:Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if(spanCount < 2) return
        val position = parent.getChildAdapterPosition(view)%spanCount
        val totalSpace = DisplayUtil.getScreenWidth(view.context) - margin * 2 - itemWidth * spanCount
        val itemSpace = totalSpace / (spanCount - 1)
        // With integer math, width 1080, margin 30, itemWidth 300 and spanCount 3 give totalSpace
        // 120, itemSpace 60 and spaceDiff 20, so columns 0, 1 and 2 get left offsets of 0, 20 and
        // 40.
        val spaceDiff = (itemSpace-(totalSpace/spanCount))
        outRect.left = (position*spaceDiff)
    }
}
