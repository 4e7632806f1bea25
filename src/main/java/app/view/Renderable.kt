package app.view

import android.graphics.Canvas

/**
 * Something drawn on a canvas that knows its size.
 */
interface Renderable {
    fun draw(canvas: Canvas)
    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int): NodeMeasure.MeasureResult
}
