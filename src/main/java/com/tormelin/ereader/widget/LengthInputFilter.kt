package com.tormelin.ereader.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Caps a text at [maxLength] characters; input past the cap is cut and the listener is told.
 */
class LengthInputFilter(
    private val maxLength: Int,
    private val listener: OnLimitListener?
) : InputFilter {

    interface OnLimitListener {
        fun onLimitReached()
    }

    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        val room = maxLength - (dest.length - (dend - dstart))
        if (room >= end - start) return null
        listener?.onLimitReached()
        return if (room <= 0) "" else source.subSequence(start, start + room)
    }
}
