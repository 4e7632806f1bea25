/*
 * Span that draws its text as an underlined link in a fixed color with no shadow.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ForegroundColorSpan

class PaymentLinkSpan(color: Int) : ForegroundColorSpan(color) {

    override fun updateDrawState(ds: TextPaint) {
        // The fixed color set below overrides the constructor color that this call applies.
        super.updateDrawState(ds)
        try {
            ds.color = Color.parseColor("#9f7d45")
            ds.isUnderlineText = true
            ds.clearShadowLayer()
        } catch (e: Exception) {
        }
    }
}
