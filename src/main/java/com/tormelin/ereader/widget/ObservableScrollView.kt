/*
 * Reports scroll state (idle, dragging, settling) and every position change of a NestedScrollView
 * to a single listener. A touching flag is set on down and cleared on up or cancel, and
 * onScrollChanged picks dragging or settling from it. Idleness is found by sampling scrollY on the
 * main thread every 80 ms until it stops changing with no finger down.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : NestedScrollView(context, attrs) {
    interface OnScrollListener {
        fun onScrollStateChanged(view: ObservableScrollView, scrollState: Int)
        fun onScrollPositionChanged(
            view: ObservableScrollView,
            touching: Boolean,
            nowL: Int,
            nowT: Int,
            oldL: Int,
            oldT: Int
        )
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
        const val SCROLL_STATE_SETTLING = 2
    }

    /**
     * True from an ACTION_DOWN seen while intercepting until the next up or cancel.
     */
    private var touching = false
    private var scrollState = SCROLL_STATE_IDLE

    private var onScrollListener: OnScrollListener? = null

    fun setOnScrollListener(listener: OnScrollListener?) {
        onScrollListener = listener
    }

    private fun setScrollState(state: Int) {
        // The listener fires only on an actual change, so repeated scroll callbacks in one state
        // report once.
        if (scrollState != state) {
            scrollState = state
            onScrollListener?.onScrollStateChanged(this, state)
        }
    }

    private val scrollHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        // Int.MIN_VALUE marks that there is no previous sample, so the first check after a reset
        // normally schedules another.
        private var lastScrollY = Int.MIN_VALUE
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 0x01) {
                val nowScrollY: Int = scrollY
                // Idle needs two samples 80 ms apart at the same scrollY with no touch. For
                // example, 540 then 540 goes idle, while 540 then 560 stores 560 and checks again.
                if (!touching && lastScrollY == nowScrollY) {
                    lastScrollY = Int.MIN_VALUE
                    setScrollState(SCROLL_STATE_IDLE)
                } else {
                    lastScrollY = nowScrollY
                    runScrollCheck()
                }
                return true
            }
            return false
        }
    })

    /** 过一个短暂的时间用于确定滚动状态. */
    private fun runScrollCheck() {
        scrollHandler.run {
            // Removing the pending message keeps a single check queued, so each scroll or release
            // restarts the 80 ms wait.
            removeMessages(0x01)
            sendEmptyMessageDelayed(0x01, 80L)
        }
    }

    /** 当用户放开ScrollView. */
    fun handleTouchUp(event: MotionEvent) {
        val action: Int = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false
            runScrollCheck()
        }
    }

    /** 当用户触摸ScrollView. */
    fun handleTouchDown(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touching = true
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        handleTouchDown(event)
        return super.onInterceptTouchEvent(event)
    }

    /** Ups and cancels are caught here too, since a child may consume them before onTouchEvent. */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        handleTouchUp(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        handleTouchUp(event)
        return super.onTouchEvent(event)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        if (touching) {
            // 属于拖动，绝对没错.
            setScrollState(SCROLL_STATE_DRAGGING)
        } else {
            // 可能为顺滑或拖动.
            setScrollState(SCROLL_STATE_SETTLING)
            // Scrolling without touch is a fling or programmatic movement, so polling starts to
            // detect when it ends.
            runScrollCheck()
        }

        // Sent on every change, after any state callback.
        onScrollListener?.onScrollPositionChanged(this, touching, l, t, oldl, oldt)
    }
}
