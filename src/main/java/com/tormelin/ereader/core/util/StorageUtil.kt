/*
 * Gives the absolute paths of the app's own file and cache folders. The file paths are null when a
 * folder is unavailable, while the cache paths fall back to an empty string.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import com.tormelin.ereader.core.business.CDApplication

object StorageUtil {

    fun getAppExternalFilePath(context: Context): String? = context.getExternalFilesDir(null)?.absolutePath

    fun getAppInternalFilePath(context: Context): String? = context.filesDir?.absolutePath

    /**
     * Uses the external cache first and the internal cache when there is no external one.
     */
    fun getAppExternalCachePath(context: Context): String =
        (context.externalCacheDir ?: context.cacheDir)?.absolutePath ?: ""

    fun getInternalCachePath(): String = CDApplication.CONTEXT.cacheDir?.absolutePath ?: ""
}
