package com.tormelin.ereader.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Pages beside the current one drawn smaller and fainter, down to [minScale] and [minAlpha] one
 * page away.
 */
class ScaleInAndAlphaTransformer(private val minScale: Float, private val minAlpha: Float) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position).coerceAtMost(1f)
        val scale = max(minScale, 1 - (1 - minScale) * distance)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = max(minAlpha, 1 - (1 - minAlpha) * distance)
    }
}
