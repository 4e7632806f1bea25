/*
 * A RecyclerView whose touch scrolling can be switched off from code, and which swallows
 * exceptions thrown during its own touch handling.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class ScrollableEdgeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    private var gestureScrollEnabled = true

    fun setGestureScrollEnable(enable: Boolean) {
        gestureScrollEnabled = enable
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return try {
            // When scrolling is disabled, short-circuiting skips RecyclerView's handling, so the
            // event is neither intercepted nor consumed. An exception returns false instead of
            // propagating.
            gestureScrollEnabled && super.onInterceptTouchEvent(e)
        } catch (e: Exception) {
            false
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return try {
            gestureScrollEnabled && super.onTouchEvent(e)
        } catch (e: Exception) {
            false
        }
    }

}
