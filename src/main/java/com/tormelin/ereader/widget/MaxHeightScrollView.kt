/*
 * Caps a NestedScrollView's height at a pixel limit read once from an XML attribute at
 * construction.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.tormelin.app.ereader.R

class MaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    NestedScrollView(context, attrs, defStyleAttr) {
    /**
     * -1 means no cap. It is also the attribute's fallback, so leaving the attribute out keeps
     * normal measuring.
     */
    private var maxHeight = -1

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        maxHeight = array.getDimensionPixelSize(0,
            maxHeight)
        array.recycle()
    }

    override fun onMeasure(widMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight == -1) {
            super.onMeasure(widMeasureSpec, heightMeasureSpec)
            return
        }
        // This replaces the parent's spec entirely: a parent offering EXACTLY 800 with maxHeight
        // 300 yields at most 300.
        val height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widMeasureSpec, height)
    }
}
