/*
 * Each call returns a new Handler on the main looper, so posted work runs on the UI thread.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Handler
import android.os.Looper

@Suppress("ClassName")
private object HandlerProvider : () -> Handler {

    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
