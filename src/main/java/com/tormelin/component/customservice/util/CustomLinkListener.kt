package com.tormelin.component.customservice.util

import android.view.View

/** Hears a tap on a link in a message. */
interface CustomLinkListener {
    fun onLinkClick(view: View, url: String)
}
