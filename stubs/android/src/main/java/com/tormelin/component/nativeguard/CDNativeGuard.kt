// Stand-in for the native crash guard (a JNI library that can't be had): keeps the settings, catches no native signal.
package com.tormelin.component.nativeguard

import android.app.Application
import android.content.Context

interface OnNativeGuardListener {
    fun onReceiveNativeCrash(context: Context, signal: Int)
}

object CDNativeGuard {
    var signals: IntArray = IntArray(0)
        private set

    var listener: OnNativeGuardListener? = null
        private set

    fun init(signals: IntArray, application: Application, listener: OnNativeGuardListener) {
        this.signals = signals
        this.listener = listener
    }
}
