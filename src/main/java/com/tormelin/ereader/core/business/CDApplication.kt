/*
 * Publishes the running Application and a Context through companion statics so code without a
 * Context can reach them. attachBaseContext stores the base context first, then onCreate swaps in
 * the application context and sets RESOURCE_CONTEXT, so reading RESOURCE_CONTEXT before onCreate
 * throws.
 */
package com.tormelin.ereader.core.business

import android.app.Application
import android.content.Context

abstract class CDApplication : Application() {
    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        CONTEXT = base
        APP = this
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        APP = this
        RESOURCE_CONTEXT = CONTEXT
    }

    /**
     * Overwrites CONTEXT only; RESOURCE_CONTEXT keeps the value set in onCreate.
     */
    fun ensureContext(context: Context) {
        CONTEXT = context
    }

    companion object {
        lateinit var APP: CDApplication

        lateinit var CONTEXT: Context

        lateinit var RESOURCE_CONTEXT: Context
    }
}
