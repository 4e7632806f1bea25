/*
 * Reads a JSON string by key from the temporary disk cache and parses it into a list of bottom
 * recommend books.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.google.gson.Gson

internal suspend fun getFromTmpDiskCache(key: String): ArrayList<BookshelfBottomRecommendBook>? {
    // A missing key, or any exception while reading or parsing, ends in null, so callers see every
    // failure as a cache miss.
    try {
        val json = CacheManager.getTmpDiskCache().getString(key) ?: return null
        return Gson().fromJson(
            json,
            BottomRecommendTypeToken().type
        )
    } catch (e: Exception) {
        // ignore
    }
    return null
}
