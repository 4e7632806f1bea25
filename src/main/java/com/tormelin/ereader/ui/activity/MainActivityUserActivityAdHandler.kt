/*
 * Each invocation returns a new Handler bound to the main thread's Looper.
 */
package com.tormelin.ereader.ui.activity

import android.os.Handler
import android.os.Looper

internal object MainActivityUserActivityAdHandler : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
