/*
 * Draws a horizontal progress fill over a fixed background by clipping a drawable to measured
 * width times progress. setProgress and onSizeChanged both recompute that width, because progress
 * may arrive before layout while measured width is still 0. A disabled view clips to zero width,
 * so it shows no fill.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.ereader3.en.R

class ReadPagePayHintWatchAdProgressView : FrameLayout {

	private var progress = 1.toFloat()
	private var clipWidth = 0

	private lateinit var progressDrawable: Drawable

	/**
	 * Indicates whether the progress display is currently frozen.
	 */
	private var isFreezing = false

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		initProgressViews()
	}

	fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
		this.progress = progress
		// Only exactly 1.0 clears freezing; any other value, such as 0.5, sets it.
		this.isFreezing = progress != 1.0f

		clipWidth = (measuredWidth * progress).toInt()
		invalidate()
	}

	fun initProgressViews() {
		setBackgroundResource(R.drawable.read_page_pay_hint_watch_ad_task_bg)
		progressDrawable =
			resources.getDrawable(R.drawable.read_page_pay_hint_watch_ad_task_progress_bg)
		clipWidth = measuredWidth
	}

	override fun onDraw(canvas: Canvas) {
		canvas.save()
		if (isEnabled) {
			canvas.clipRect(0, 0, clipWidth, measuredHeight)
		} else {
			canvas.clipRect(0, 0, 0, measuredHeight)
		}
		progressDrawable.draw(canvas)
		canvas.restore()

		super.onDraw(canvas)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// Bounds are set only here, so the fill is sized to the view after the first size change.
		progressDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
		clipWidth = (measuredWidth * progress).toInt()
		invalidate()
	}

	fun getIsFreezing(): Boolean = isFreezing
}
