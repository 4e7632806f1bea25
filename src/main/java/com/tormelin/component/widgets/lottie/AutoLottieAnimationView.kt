/*
 * pausedByVisibility records that this view itself paused the animation. A later return to VISIBLE
 * while attached then resumes only an animation it paused, never one the caller stopped or never
 * started.
 */
package com.tormelin.component.widgets.lottie

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView

/**
 * A Lottie animation that runs only while it is on screen: paused when hidden or detached,
 * resumed when shown again.
 */
class AutoLottieAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LottieAnimationView(context, attrs) {

    private var pausedByVisibility = false

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This also runs when an ancestor's visibility changes, since changedView can be a parent.
        if (visibility != VISIBLE && isAnimating) {
            pauseAnimation()
            pausedByVisibility = true
        } else if (visibility == VISIBLE && pausedByVisibility && isAttachedToWindow) {
            // Resuming requires the view to be attached, so a visibility change while detached
            // leaves the flag set for later.
            pausedByVisibility = false
            resumeAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        if (isAnimating) {
            pauseAnimation()
            pausedByVisibility = true
        }
        // The pause is done before the superclass detaches.
        super.onDetachedFromWindow()
    }
}
