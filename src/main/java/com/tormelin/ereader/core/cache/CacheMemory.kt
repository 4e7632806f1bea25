package com.tormelin.ereader.core.cache

import java.io.Serializable

/**
 * A memory cache's settings: its key, its maximum size and whether the size counts entries or
 * bytes; entries are held as values with their due time (-1: never due).
 */
class CacheMemory(
    val cacheKey: String,
    val maxSizeCount: Int,
    val memoryCacheSizeMode: SizeMode
) {
    enum class SizeMode { Count, Size }

    class TimedCacheValue(val value: Any?, val dueTimeInMillis: Long) : Serializable
}
