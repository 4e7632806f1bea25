package com.tormelin.ereader.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A pager whose swiping can be turned off (pages then change only in code).
 */
class NoScrollableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var gesturePagingEnable = true

    fun setIsGesturePagingEnable(enable: Boolean) {
        gesturePagingEnable = enable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = gesturePagingEnable && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = gesturePagingEnable && super.onTouchEvent(ev)
}
