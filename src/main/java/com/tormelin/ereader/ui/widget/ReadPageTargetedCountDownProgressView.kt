/*
 * Shows reading count-down progress as a themed drawable clipped from the left to a fraction of
 * the view's measured width. applyTheme swaps the background and fill between night and day
 * variants and re-applies the stored progress, while onMeasure keeps the drawable bounds matched
 * to the view.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.FloatRange
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

class ReadPageTargetedCountDownProgressView(context: Context, attrs: AttributeSet): View(context, attrs) {
    private var clipWidth = 0
    private var progress = 0f

    private lateinit var progressDrawable: Drawable

    init {
        // Loads progressDrawable, which onMeasure and onDraw need before the first layout.
        reset()
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        this.progress = progress
        // Uses measuredWidth at call time: a width of 300 and progress 0.4 give 120 pixels, and a
        // call before the first measure gives 0.
        clipWidth = (measuredWidth * this.progress).toInt()
        invalidate()
    }

    fun applyTheme() {
        if (ReadBookControl.getInstance().isNight) {
            setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_night_bg)
            progressDrawable = resources.getDrawable(R.drawable.read_page_targeted_reading_count_down_progress_night_bg)
        } else {
            setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_bg)
            progressDrawable = resources.getDrawable(R.drawable.read_page_targeted_reading_count_down_progress_bg)
        }
        progressDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
        // Recomputes clipWidth from the stored progress, which reset does not clear.
        setProgress(progress)
    }

    fun reset() {
        clipWidth = 0
        applyTheme()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Only the elapsed part of the progress drawable is shown
        canvas.clipRect(0, 0, clipWidth, measuredHeight)
        progressDrawable.draw(canvas)
        canvas.restore()

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the bounds follow a new size; clipWidth keeps the value from the last setProgress
        // call.
        progressDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
    }

}
