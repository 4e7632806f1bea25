// Stand-in for the native key library (a JNI library that can't be had): it gives no key.
package com.tormelin.ereader.util

import android.content.Context

object CDCommonNLibs {
    fun getAK(context: Context, appId: String): String? = null
}
