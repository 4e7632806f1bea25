// Stand-in for the push and report modules that CDRouter's routes start (push and attribution SDKs): each only notes that it was started.
package com.tormelin.component.modules

import android.content.Context
import android.util.Log

abstract class RouteModule(private val name: String) {
    var initialized = false
        private set

    fun init(context: Context) {
        initialized = true
        Log.d("RouteModule", "$name started for ${context.packageName}")
    }
}

class UmengPushModule : RouteModule("push (umeng)")

class FirebasePushModule : RouteModule("push (firebase)")

class FirebaseReportModule : RouteModule("report (firebase)")

class FacebookReportModule : RouteModule("report (facebook)")

class KochavaReportModule : RouteModule("report (kochava)")
