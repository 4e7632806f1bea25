/*
 * Base for views drawn over a reader page line. Each holds its own x/y offset, which
 * AdditionalViewContainer reads to place it, and a tag the container uses to match it to its
 * wrapper. Subclasses supply setup, refresh, press/release handling and clickable children.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.tormelin.ereader.model.LocalReadPagePayHintNdAction
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 支持自定交互的字节的布局View
 */
abstract class AdditionalTxtLineView(context: Context) : FrameLayout(context) {
    /**
     * Copied by AdditionalViewContainer into AbsoluteLayout x/y after toInt, so 12.9F places the
     * view at 12.
     */
    var offsetX: Float = 0F
    var offsetY: Float = 0F
    var mTouch: Boolean = false
    var mFirstPoint: PointF = PointF()
    var mLastPoint: PointF = PointF()
    var mTouchedView: View? = null

    fun getViewTag(): String {
        return hashCode().toString()
    }

    /**
     * 更新偏移量，返回偏移量是否发生变化
     */
    fun updateOffset(offsetX: Float, offsetY: Float): Boolean {
        // Example: stored (0,10), call (0,12) stores the new values and returns true; calling
        // (0,12) again returns false.
        val update = this.offsetX != offsetX || this.offsetY != offsetY
        this.offsetX = offsetX
        this.offsetY = offsetY
        return update
    }

    fun handleNdAction(action: String, customType: Int = -1, extra: String = "") {
        LiveEventBus.get<LocalReadPagePayHintNdAction?>("readPagePayHintHandleNdAction")
            .post(
                LocalReadPagePayHintNdAction(action, customType, extra)
            )
    }

    /**
     * initView is called only from here, so it runs when the view is inflated from XML, not when
     * it is built in code.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    /**
     * 初始化界面
     */
    abstract fun initView()

    /**
     * 刷新界面
     */
    abstract fun refresh()

    /**
     * 子类处理手势
     */
    open fun onMove(x: Float, y: Float, motionEvent: MotionEvent): Boolean {
        return false
    }

    /**
     * 处理按下时候的状态
     */
    abstract fun onPress()

    /**
     * 处理结束时候的状态
     */
    abstract fun onRelease()

    /**
     * 回收
     */
    open fun onRecycle() {}

    /**
     * 可点击的子View
     */
    abstract fun getClickableView(): ArrayList<View>?
}
