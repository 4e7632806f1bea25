package com.tormelin.ereader.util

import android.widget.AutoCompleteTextView
import com.tormelin.ereader.core.kt.getDp

/**
 * Places the drop-down list of an input field.
 */
object ViewOffsetHelper {

    /** Puts the field's drop-down list [dx], [dy] dp away from the field (from its next showing). */
    @JvmStatic
    fun offsetView(view: AutoCompleteTextView, dx: Int, dy: Int) {
        view.dropDownHorizontalOffset = getDp(dx)
        view.dropDownVerticalOffset = getDp(dy)
    }
}
