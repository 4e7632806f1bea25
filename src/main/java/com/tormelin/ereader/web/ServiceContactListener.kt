package com.tormelin.ereader.web

import android.view.View

/**
 * Told which link of a text was tapped: the N of its <clickN> tag.
 */
interface ServiceContactListener {
    fun onContactClick(view: View?, type: Int)
}
