/*
 * An ImageSpan that centres its drawable on the middle of the font's ascent-to-descent band rather
 * than on the baseline or bottom. getSize stretches the line's metrics to the image height around
 * that centre, and draw places the image at the same centre, so both must use the same paint
 * metrics.
 */
package com.tormelin.ereader.core.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image in a line of text, centred on the line's text height.
 */
class VerticalImageSpan @JvmOverloads constructor(
    drawable: Drawable,
    source: String? = null,
    verticalAlignment: Int = ALIGN_BOTTOM
) : ImageSpan(drawable, source ?: "", verticalAlignment) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val fontMetrics = paint.fontMetricsInt
            val fontHeight = fontMetrics.descent - fontMetrics.ascent
            // ascent is negative, so centerY lies above the baseline. For example, ascent -20 and
            // descent 6 give fontHeight 26 and centerY -7; a 30 px image then sets ascent -22 and
            // descent 8.
            val centerY = fontMetrics.ascent + fontHeight / 2
            fm.ascent = centerY - bounds.height() / 2
            fm.top = fm.ascent
            fm.descent = centerY + bounds.height() / 2
            fm.bottom = fm.descent
        }
        // The span advances by the drawable's right bound, so the bounds must be set before the
        // span is measured.
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fontMetrics = paint.fontMetricsInt
        // y is the baseline, and (descent + ascent) / 2 is the middle of the text relative to it;
        // half the image height is subtracted to get the image's top. With the numbers above and a
        // baseline of 100: 100 + (6 - 20) / 2 - 15 = 78.
        val transY = y + (fontMetrics.descent + fontMetrics.ascent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
