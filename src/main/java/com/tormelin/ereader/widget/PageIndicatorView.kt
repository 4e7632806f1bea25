/*
 * Shows a centered horizontal row of equal dot views, one per page, and marks one as selected by
 * swapping its background resource. setIndicatorItem must run before setIndicatorCount, because
 * size, spacing and backgrounds are read when the dots are built. selectIndicator only restyles
 * existing dots.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private val mIndicatorViews: ArrayList<View> by lazy { ArrayList() }

    private var indicatorSize = 0
    private var horizontalSpacing = 0
    private var verticalSpacing = 0

    /**
     * Index 0 is the normal background and index 1 the selected one, so at least two entries are
     * needed once any dot exists.
     */
    private var indicatorBackgrounds = IntArray(0)
    private var currentIndex = 0

    init {
        initView()
    }

    private fun initView() {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
    }

    /** 设置指示器相关属性 */
    fun setIndicatorItem(
        indicatorSize: Int,
        indicatorBackgrounds: IntArray,
        horizontalSpacing: Int? = null,
        verticalSpacing: Int? = null
    ) {
        this.indicatorSize = indicatorSize
        this.horizontalSpacing = horizontalSpacing ?: 0
        this.verticalSpacing = verticalSpacing ?: 0
        this.indicatorBackgrounds = indicatorBackgrounds
    }

    /** 选中指示器图标 */
    fun selectIndicator(index: Int) {
        this.currentIndex = index

        // An index outside the dot range leaves every dot in the normal background.
        for (i in mIndicatorViews.indices) {
            if (i == index) {
                mIndicatorViews[i].setBackgroundResource(indicatorBackgrounds[1])
            } else {
                mIndicatorViews[i].setBackgroundResource(indicatorBackgrounds[0])
            }
        }
    }

    /** 设置指示器数量 */
    fun setIndicatorCount(count: Int) {
        if (this.childCount > 0) {
            mIndicatorViews.clear()
            removeAllViews()
        }
        // All dots share one params object. A size of 20 with spacing 8 gives 20x20 dots with 8 px
        // on each side, so there are 16 px between neighbours.
        val layoutParams = LayoutParams(indicatorSize, indicatorSize).apply {
            setMargins(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing)
        }

        for (i in 0 until count) {
            val view = View(context)
            view.setBackgroundResource(indicatorBackgrounds[0])
            addView(view, layoutParams)
            mIndicatorViews.add(view)

        }

        // A rebuilt row starts with its first dot selected.
        if (mIndicatorViews.size > 0) {
            mIndicatorViews[0].setBackgroundResource(indicatorBackgrounds[1])
        }

    }

}
