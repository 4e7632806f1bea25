package com.tormelin.component.languageresource.drawable

import android.content.Context
import android.content.res.Resources

/**
 * Resources that stand in for some of the app's own, in contexts it wraps.
 */
interface CDResource {
    fun clearCache()

    fun wrapBaseContext(context: Context): Context

    fun wrapResource(resources: Resources): Resources
}
