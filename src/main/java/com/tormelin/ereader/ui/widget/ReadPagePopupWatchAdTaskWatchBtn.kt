/*
 * Draws a watch button whose background is covered from the left by a progress drawable, clipped
 * to the current fraction, with a centered white label on top. setProgress sets the clip width,
 * while updateProgressText and setWatchText switch a loading flag that hides the fill. Reaching
 * full progress while enabled and visible reports one exposure event.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.FloatRange
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader3.en.R

class ReadPagePopupWatchAdTaskWatchBtn(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {
    private lateinit var watchTextView: TextView
    private var loading = false
    private var progress = 0f

    /**
     * Width in pixels of the visible fill; it starts at the full intrinsic width, so the fill is
     * complete until setProgress is called.
     */
    private var clipWidth = 0
    private lateinit var progressDrawable: Drawable

    init {
        initViews()
    }

    fun setWatchText(text: String) {
        watchTextView.text = text
        if (loading) {
            loading = false
        }

        invalidate()
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        // Scales the drawable's intrinsic width, not the view's width: an intrinsic width of 200
        // and progress 0.25 give a clip of 50 pixels.
        clipWidth = (progressDrawable.intrinsicWidth * progress).toInt()

        invalidate()

        // Report exposure once when the progress reaches full
        if (this.progress != 1f && progress == 1f && isEnabled && visibility == View.VISIBLE) {
            SensorsDataHelper.reportCDExposure(50340100)
        }
        // Stored only after the check above, so repeated calls at 1f report once, and dropping
        // below 1f then returning reports again.
        this.progress = progress
    }

    fun updateProgressText(progress: Float, watchText: String) {
        watchTextView.text = watchText
        // While loading, the fill is hidden, and invalidate runs only when the state changes.
        if (!loading) {
            loading = true
            invalidate()
        }

        if (progress == 1f) {
            loading = false
            invalidate()
        }
    }

    private fun initViews() {
        setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_watch_btn_bg)
        progressDrawable = resources.getDrawable(R.drawable.read_page_popup_watch_ad_task_watch_btn_progress)
        progressDrawable.setBounds(0, 0, progressDrawable.intrinsicWidth, progressDrawable.intrinsicHeight)
        clipWidth = progressDrawable.intrinsicWidth

        watchTextView = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(Color.WHITE)
            setText(R.string.watch)
        }
        addView(watchTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Only the filled part of the progress drawable is shown
        if (isEnabled && !loading) {
            canvas.clipRect(0, 0, clipWidth, measuredHeight)
        } else {
            // A zero-width clip hides the fill while the button is disabled or loading.
            canvas.clipRect(0, 0, 0, measuredHeight)
        }
        progressDrawable.draw(canvas)
        canvas.restore()

        // The fill is drawn after the background and before the children are dispatched, so the
        // label stays on top.
        super.onDraw(canvas)
    }

}
