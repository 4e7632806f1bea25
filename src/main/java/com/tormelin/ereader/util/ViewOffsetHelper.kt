package com.tormelin.ereader.util

import android.view.View
import android.widget.AutoCompleteTextView
import com.tormelin.ereader.core.util.DisplayUtil

/**
 * Moves what a view shows by a number of dp: a drop-down field's list is moved against the field.
 */
object ViewOffsetHelper {

    @JvmStatic
    fun offsetView(view: View?, xDp: Int, yDp: Int) {
        val field = view as? AutoCompleteTextView ?: return
        field.dropDownHorizontalOffset = DisplayUtil.dp2pxInt(field.context, xDp.toFloat())
        field.dropDownVerticalOffset = DisplayUtil.dp2pxInt(field.context, yDp.toFloat())
    }
}
