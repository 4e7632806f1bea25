/*
 * Foreground colour span that draws its text underlined and without shadow, in a fixed colour.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ForegroundColorSpan

/**
 * 带下划线的固定颜色文字样式
 */
class PayHintUnderlineSpan(color: Int) : ForegroundColorSpan(color) {

    override fun updateDrawState(paint: TextPaint) {
        // The colour set by super is then overwritten, so the constructor colour does not show in
        // drawn text.
        super.updateDrawState(paint)
        try {
            paint.color = Color.parseColor("#9f7d45")
            paint.isUnderlineText = true
            paint.clearShadowLayer()
        } catch (e: Exception) {
        }

    }
}
