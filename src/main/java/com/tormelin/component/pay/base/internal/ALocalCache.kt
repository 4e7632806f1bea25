package com.tormelin.component.pay.base.internal

import android.content.Context
import java.io.File

/** Strings kept by key in files of a folder of the app's cache. */
class ALocalCache private constructor(private val dir: File) {

    fun getAsString(key: String): String? = file(key).takeIf { it.isFile }?.readText()

    fun put(key: String, value: String?) {
        if (value == null) file(key).delete() else file(key).writeText(value)
    }

    private fun file(key: String) = File(dir, key.replace(Regex("[^A-Za-z0-9_.-]"), "_"))

    companion object {
        /** The cache named name, or null when its folder can't be made. */
        @JvmStatic
        fun get(context: Context, name: String): ALocalCache? =
            File(context.cacheDir, name).takeIf { it.isDirectory || it.mkdirs() }?.let { ALocalCache(it) }
    }
}
