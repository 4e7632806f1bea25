package com.tormelin.ereader.ui.adapter

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

open class ScaleTransitionPagerTitleView(context: Context): ColorTransitionPagerTitleView(context) {
    /**
     * At percent 0.5 both transitions give 0.9 with the default, so they meet halfway.
     */
    var minScale = 0.8f

    // Scales from 1 down to minScale as the percent grows
    override fun onLeave(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
        // Super runs first so the color transition still applies before scaling.
        super.onLeave(index, totalCount, percent, leftToRight)
        scaleX = 1.0f + (minScale - 1.0f) * percent
        scaleY = 1.0f + (minScale - 1.0f) * percent
    }

    // Scales from minScale up to 1 as the percent grows
    override fun onEnter(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, percent, leftToRight)
        scaleX = minScale + (1.0f - minScale) * percent
        scaleY = minScale + (1.0f - minScale) * percent
    }
}
