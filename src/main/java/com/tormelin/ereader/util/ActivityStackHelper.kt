package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.ActivityStack

/**
 * Tells whether the app is in the foreground: some activity of it is started.
 */
object ActivityStackHelper {

    private var startedCount = 0

    val isAppForeground: Boolean
        get() = startedCount > 0

    fun init() {
        ActivityStack.registerObserver(object : ActivityStack.Observer {
            override fun onActivityStarted(activity: Activity) {
                startedCount++
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedCount > 0) startedCount--
            }
        })
    }
}
