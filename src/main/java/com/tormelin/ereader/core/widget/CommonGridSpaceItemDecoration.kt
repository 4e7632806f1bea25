package com.tormelin.ereader.core.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.kt.getDp

/**
 * Gaps between the cells of a grid of [spanCount] columns: [horizontalSpacing] dp between columns,
 * [verticalSpacing] dp between rows, none on the outer edges.
 */
class CommonGridSpaceItemDecoration(
    private val spanCount: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        val spacing = getDp(horizontalSpacing)
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        outRect.top = if (position >= spanCount) getDp(verticalSpacing) else 0
    }
}
