package com.tormelin.ereader.ui.fragment

/**
 * A screen part that handles Back itself before its activity does.
 */
interface BackPressHandler {
    /** True when Back was used up here. */
    fun onBackPressed(): Boolean
}
