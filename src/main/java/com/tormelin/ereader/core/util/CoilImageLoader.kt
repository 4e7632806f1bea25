/*
 * Builds the app-wide Coil image loader and keeps the OkHttp disk cache it uses, so the cache can
 * be emptied later. initCoilLibrary must run before clearAllCache can evict anything from disk.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import coil.Coil
import coil.ImageLoader
import coil.util.CoilUtils
import com.tormelin.ereader.core.business.CDApplication
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * The app-wide Coil image loader, with a disk cache that can be emptied.
 */
object CoilImageLoader {

    /**
     * Null until initCoilLibrary runs, so a disk clear before then does nothing. The same Cache
     * object goes to the loader's OkHttp client, so evicting it drops the images the loader stored
     * on disk.
     */
    private var diskCache: Cache? = null

    fun initCoilLibrary(context: Context) {
        val appContext = context.applicationContext
        val cache = CoilUtils.createDefaultCache(appContext).also { diskCache = it }
        Coil.setImageLoader(
            ImageLoader.Builder(appContext)
                .crossfade(true)
                .okHttpClient { OkHttpClient.Builder().cache(cache).build() }
                .build()
        )
    }

    fun clearAllCache(memory: Boolean, disk: Boolean) {
        if (memory) Coil.imageLoader(CDApplication.CONTEXT).memoryCache.clear()
        if (disk) diskCache?.evictAll()
    }
}
