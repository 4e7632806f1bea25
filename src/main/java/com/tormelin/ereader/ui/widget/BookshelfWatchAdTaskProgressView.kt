/*
 * Draws a gauge for a bookshelf ad task that fills from the bottom up. The background drawable is
 * always shown, and the foreground drawable is clipped to a height in proportion to the last
 * setProgress. freezing is true for any progress below 1, and the gauge starts full until
 * setProgress is first called.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.ereader3.en.R

class BookshelfWatchAdTaskProgressView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    private lateinit var progressDrawable: Drawable
    private var freezing = false
    private var progressHeight = 0

    init {
        init()
    }

    fun getIsFreezing(): Boolean = this.freezing

    /**
     * For example, with a 40px foreground and a progress of 0.25, progressHeight is 10 and only
     * the bottom 10 rows are drawn. Only a progress of exactly 1 clears freezing.
     */
    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        this.freezing = progress != 1F
        progressHeight = (progressDrawable.intrinsicHeight * progress).toInt()
        invalidate()
    }

    private fun init() {
        setBackgroundResource(R.drawable.bookshelf_watch_ad_task_progress_bg)

        progressDrawable = resources.getDrawable(R.drawable.bookshelf_watch_ad_task_progress_fg).apply {
            // Bounds use the drawable's own size at the top-left, not the view size, and the full
            // height makes a new view show a full gauge.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            progressHeight = intrinsicHeight
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // When the view is disabled, the zero-height clip hides the foreground whatever the
        // progress.
        if (isEnabled) {
            canvas.clipRect(0, measuredHeight - progressHeight, measuredWidth, measuredHeight)
        } else {
            canvas.clipRect(0, measuredHeight, measuredWidth, measuredHeight)
        }
        progressDrawable.draw(canvas)
        canvas.restore()
        // Children are drawn after onDraw, so any child view appears above the foreground.
        super.onDraw(canvas)
    }
}
