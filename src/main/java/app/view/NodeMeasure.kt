package app.view

import android.view.View

/**
 * The size of a node within the size a parent allows.
 */
object NodeMeasure {

    data class MeasureResult(val width: Int, val height: Int)

    /** The wanted size, limited by an exact or at-most spec. */
    fun measure(wanted: Int, measureSpec: Int): Int {
        val size = View.MeasureSpec.getSize(measureSpec)
        return when (View.MeasureSpec.getMode(measureSpec)) {
            View.MeasureSpec.EXACTLY -> size
            View.MeasureSpec.AT_MOST -> minOf(wanted, size)
            else -> wanted
        }
    }
}
