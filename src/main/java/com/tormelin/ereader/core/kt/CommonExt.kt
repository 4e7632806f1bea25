package com.tormelin.ereader.core.kt

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import java.io.File

fun getDp(dp: Int): Int {
    // Adding 0.5 rounds to nearest for positive input. Example: 10dp at density 2.75 gives
    // 27.5+0.5, which becomes 28.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

fun getDp(dp: Float): Int {
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

fun View.gone() {
    if (this.visibility != View.GONE) this.visibility = View.GONE
}

fun View.visible() {
    if (this.visibility != View.VISIBLE) this.visibility = View.VISIBLE
}

/** Hides the view (none for null). */
@JvmName("goneOrNone")
fun gone(view: View?) {
    view?.gone()
}

/** Shows the view (none for null). */
@JvmName("visibleOrNone")
fun visible(view: View?) {
    view?.visible()
}

fun View.invisible() {
    if (this.visibility != View.INVISIBLE) this.visibility = View.INVISIBLE
}

/**
 * Result is a percentage of the full view size. Only the single largest overlap is subtracted;
 * overlaps from several views are not added up. Example: a 100x200 view fully on screen under one
 * 100x50 cover gives (20000-5000)/20000*100 = 75.
 */
fun View?.getVisibleAreaPercent(otherViewsOver: List<View>? = null): Int {
    if (this == null) return 0
    val viewRect = Rect()
    if (this.visibility == View.VISIBLE
            && this.isShown
            && this.getGlobalVisibleRect(viewRect)
    ) {
        // largest area of this view covered by one of the visible overlapping views
        val otherAreaMax = if (otherViewsOver != null) {
            var overAreaMax = 0
            otherViewsOver.filter { it.visibility == View.VISIBLE }.forEach {
                val overViewRect = Rect()
                it.getGlobalVisibleRect(overViewRect)
                if (Rect.intersects(viewRect, overViewRect)) {
                    // Clip the cover rect to the view's visible rect so only the overlapping part
                    // counts.
                    overViewRect.left = if (overViewRect.left < viewRect.left) viewRect.left else overViewRect.left
                    overViewRect.top = if (overViewRect.top < viewRect.top) viewRect.top else overViewRect.top
                    overViewRect.right = if (overViewRect.right > viewRect.right) viewRect.right else overViewRect.right
                    overViewRect.bottom = if (overViewRect.bottom > viewRect.bottom) viewRect.bottom else overViewRect.bottom
                    val area = (overViewRect.right - overViewRect.left) * (overViewRect.bottom - overViewRect.top)
                    if(area > overAreaMax) overAreaMax = area
                }
            }
            overAreaMax
        } else 0
        // The divisor is the whole view, so a view partly off screen scores lower.
        val v = this.width * this.height
        if(v == 0) return 0
        return ((((viewRect.right - viewRect.left) * (viewRect.bottom - viewRect.top) - otherAreaMax) * 1.0f / v) * 100)
                .toInt()
    }
    return 0
}

fun File.rename(to: File): Boolean {
    // Never overwrites an existing target.
    if (to.exists()) {
        return false
    } else {
        return this.renameTo(to)
    }
}

fun File.rename(newName: String): Boolean {
    // The new file stays in the same parent directory.
    return rename(File(this.parent + File.separator + newName))
}

val Int.dp: Int
    @JvmName("intDp") get() = getDp(this)

val Float.dp: Int
    @JvmName("floatDp") get() = getDp(this)

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)
