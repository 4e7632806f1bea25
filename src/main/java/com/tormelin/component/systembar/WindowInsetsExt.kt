package com.tormelin.component.systembar

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** A view's padding before any window insets were applied to it. */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A view's margins before any window insets were applied to it. */
data class InitialMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Runs [block] with the window insets each time they reach this view, along with the view's
 * padding and margins as they were before, and asks for the insets now.
 */
fun View.doOnApplyWindowInsets(block: (WindowInsetsCompat, InitialPadding, InitialMargin) -> Unit) {
    val padding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val lp = layoutParams as? ViewGroup.MarginLayoutParams
    val margin = InitialMargin(lp?.leftMargin ?: 0, lp?.topMargin ?: 0, lp?.rightMargin ?: 0, lp?.bottomMargin ?: 0)
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        block(insets, padding, margin)
        insets
    }
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/** Stops handing window insets to the block given to doOnApplyWindowInsets. */
fun View.removeOnApplyWindowInsetsListener() {
    ViewCompat.setOnApplyWindowInsetsListener(this, null)
}
