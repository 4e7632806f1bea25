package com.tormelin.ereader.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan

/**
 * Styled texts of prices, counts and percentages: the numbers of a text (digits with their decimal
 * point or thousands separators, e.g. "4.99" in "$4.99", "1,200" in "1,200 Coins", "20" in "+20%")
 * drawn larger or in a highlight colour than the words around them.
 */
object SpanUtil {

    private val NUMBER = Regex("\\d+(?:[.,]\\d+)*")

    /** The text with its numbers drawn at [textSizeSp] sp. */
    fun sizedText(text: CharSequence?, textSizeSp: Int): CharSequence =
        spanNumbers(text, null) { listOf(AbsoluteSizeSpan(textSizeSp, true)) }

    /** The text with its numbers in [highlightColor]; with [indexes], only those numbers (0 is the first). */
    fun highlightText(text: CharSequence?, highlightColor: Int, indexes: List<Int>? = null): CharSequence =
        spanNumbers(text, indexes) { listOf(ForegroundColorSpan(highlightColor)) }

    /** The text with its numbers in [color], drawn at [textSizeSp] sp. */
    fun coloredText(text: CharSequence?, color: Int, textSizeSp: Int): CharSequence =
        spanNumbers(text, null) { listOf(ForegroundColorSpan(color), AbsoluteSizeSpan(textSizeSp, true)) }

    /** The text with its numbers in [color], bold or italic when asked, drawn at [textSizePx] pixels. */
    fun coloredText(text: CharSequence?, color: Int, bold: Boolean, italic: Boolean, textSizePx: Int): CharSequence =
        spanNumbers(text, null) {
            val style = (if (bold) Typeface.BOLD else 0) or (if (italic) Typeface.ITALIC else 0)
            listOfNotNull(ForegroundColorSpan(color), AbsoluteSizeSpan(textSizePx), if (style != 0) StyleSpan(style) else null)
        }

    /** The whole text struck through (an original price beside the price to pay). */
    fun buildStrikeText(text: CharSequence?): CharSequence {
        val builder = SpannableStringBuilder(text ?: "")
        builder.setSpan(StrikethroughSpan(), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    private fun spanNumbers(text: CharSequence?, indexes: List<Int>?, spans: () -> List<Any>): CharSequence {
        val builder = SpannableStringBuilder(text ?: "")
        NUMBER.findAll(builder).toList().forEachIndexed { index, match ->
            if (indexes == null || index in indexes) {
                spans().forEach { builder.setSpan(it, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
        }
        return builder
    }
}
