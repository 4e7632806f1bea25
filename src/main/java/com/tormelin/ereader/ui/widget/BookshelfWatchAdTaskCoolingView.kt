/*
 * Draws a 52dp ring progress indicator in the centre of this frame. The constructor styles a
 * JProgressView once, with colours, sp-based text and dp-based strokes, then starts it at progress
 * 0 with max 1. setProgress passes a value and its label straight to the ring.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.widget.JProgressView

class BookshelfWatchAdTaskCoolingView : FrameLayout {

    private lateinit var progressView: JProgressView

    /**
     * There is no one-argument constructor, so code that builds this view must pass an
     * AttributeSet or null.
     */
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        progressView = JProgressView(context).apply {
            setCircleColor(Color.parseColor("#ebefff"))
            setStyle(1)
            setProgressColor(Color.parseColor("#f450a1"))
            setProgressBackgroundColor(Color.parseColor("#bac6ea"))
            setTextColor(Color.parseColor("#99a3cf"))
            // Sizes are converted from sp and dp to pixels, so text and strokes scale with screen
            // density.
            setTextSize(DisplayUtil.sp2px(context, 12F))
            setTextBold(true)
            setBackgroundStrokeWidth(DisplayUtil.dp2px(context, 3.5F))
            setProgressStrokeWidth(
                DisplayUtil.dp2px(
                    context,
                    3.5F
                )
            )
            setReverse(false)
            setProgress(0F)
            setMax(1)
            setShowText(true)
            refresh()
        }

        addView(
            progressView, FrameLayout.LayoutParams(
                52.dp,
                52.dp
            ).apply {
                this.gravity = Gravity.CENTER
            }
        )

        // Clears the ViewGroup flag that skips this view's own drawing pass.
        setWillNotDraw(false)
    }

    fun setProgress(progress: Float, maxText: String) {
        progressView.setProgressAndText(progress, maxText)
    }
}
