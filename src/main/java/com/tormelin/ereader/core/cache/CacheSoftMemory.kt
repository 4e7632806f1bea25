/*
 * Keeps cached values in memory in an LRU cache that is reachable only through a SoftReference, so
 * the runtime may drop the whole cache under memory pressure and getLruCache then rebuilds an
 * empty one on the next access. Each value is wrapped in a CacheMemory.TimedCacheValue holding an
 * absolute due time, or the -1 sentinel meaning it never expires. Expiry is checked lazily, only
 * when get reads an entry. Entry weight follows mSizeMode, and CacheUtil.sizeof supplies byte
 * sizes in Size mode.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import androidx.collection.LruCache
import java.lang.ref.SoftReference

class CacheSoftMemory {
    val cacheKey: String

    /**
     * Every access goes through getLruCache, because the referent may be cleared at any time.
     */
    private var mLruCache: SoftReference<LruCache<String, CacheMemory.TimedCacheValue>>

    val memoryMaxSize: Int

    /**
     * Changing the mode empties the cache, since LruCache keeps a running size total and old
     * entries were weighed in the other unit.
     */
    var mSizeMode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count
        set(value) {
            field = value

            getLruCache().evictAll()
        }

    /**
     * If the soft reference was cleared, a new empty cache with the same max size replaces it, so
     * earlier entries read as misses.
     */
    private fun getLruCache(): LruCache<String, CacheMemory.TimedCacheValue> {
        var cache = mLruCache.get()
        if (cache == null) {
            cache = createLruCache()
            mLruCache = SoftReference(cache)
        }

        return cache
    }

    private fun createLruCache(): LruCache<String, CacheMemory.TimedCacheValue> {
        val lruCache = object :
            LruCache<String, CacheMemory.TimedCacheValue>(memoryMaxSize) {
            // Runs on eviction, explicit remove and replacement by put, so a cached Bitmap is
            // recycled whenever its entry leaves the cache.
            protected override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: CacheMemory.TimedCacheValue,
                newValue: CacheMemory.TimedCacheValue?
            ) {
                try {
                    if (oldValue.value is Bitmap) {
                        (oldValue.value as Bitmap).recycle()
                    }
                } catch (e: Exception) {
                }
            }

            protected override fun sizeOf(
                key: String,
                timedCacheValue: CacheMemory.TimedCacheValue
            ): Int {
                // In Size mode each entry weighs its computed byte size, otherwise every entry counts as 1
                if (mSizeMode == CacheMemory.SizeMode.Size) {
                    return CacheUtil.sizeof(timedCacheValue.value)
                } else {
                    return 1
                }
            }
        }
        return lruCache
    }

    @JvmOverloads
    constructor(
        key: String = "",
        memoryMaxSize: Int = CacheUtil.DEFAULT_MEMORY_MAX_SIZE,
        mode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count
    ) : super() {
        this.memoryMaxSize = memoryMaxSize
        this.cacheKey = key

        // The cache must exist before mSizeMode is assigned, because that setter calls getLruCache
        // and evicts.
        this.mLruCache = SoftReference<LruCache<String, CacheMemory.TimedCacheValue>>(createLruCache())

        mSizeMode = mode
    }

    @Synchronized
    fun clear() {
        getLruCache().evictAll()
    }

    @Synchronized
    operator fun contains(key: String): Boolean {
        try {
            return getLruCache().get(key) != null
        } catch (e: Exception) {
            return false
        }
    }

    @JvmOverloads
    @Synchronized
    operator fun <T> get(key: String?, defaultValue: T? = null): T? {
        try {
            // A null key throws here, and the catch turns that into defaultValue.
            val timedCacheValue = getLruCache().get(key!!)
            if (timedCacheValue == null) {
                return defaultValue
            } else {
                // Example: put with a 5000 ms timeout at time 1000 gives a due time of 6000, and a
                // get at 7000 removes the entry and returns defaultValue.
                if (timedCacheValue.dueTimeInMillis != CacheUtil.DEFAULT_DUE_TIME_IN_MILLIS
                    && timedCacheValue.dueTimeInMillis < System.currentTimeMillis()
                ) {
                    //remove
                    getLruCache().remove(key)
                    return defaultValue
                }

                // The cast is unchecked, so a wrong T fails where the caller uses the value, not
                // here.
                return timedCacheValue.value as T
            }
        } catch (e: Exception) {
            e.toString()
            return defaultValue
        }
    }

    @Synchronized
    fun put(
        key: String,
        value: Any?, timeoutInMillis: Long
    ) {
        // A null value is ignored and leaves any existing entry for the key in place.
        if (value == null) {
            return
        }

        try {
            var realTimeout: Long = -1
            // A zero or negative timeout stores the -1 sentinel, so the entry never expires.
            if (timeoutInMillis <= 0) {
                realTimeout = CacheUtil.DEFAULT_DUE_TIME_IN_MILLIS
            } else {
                realTimeout = timeoutInMillis + System.currentTimeMillis()
            }

            getLruCache().put(
                key,
                CacheMemory.TimedCacheValue(value, realTimeout)
            )
        } catch (e: Exception) {
        }
    }

    @Synchronized
    fun remove(key: String?): Any? {
        try {
            // entryRemoved still runs for this removal, so a returned Bitmap is already recycled.
            val cacheValue = getLruCache().remove(key!!)
            return if (cacheValue == null) null else cacheValue.value
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The unit depends on the mode: the default 100 means 100 entries in Count mode but 100 bytes
     * in Size mode.
     */
    fun maxSize(): Int {
        return getLruCache().maxSize()
    }

    /**
     * Entries stored through this overload never expire.
     */
    fun put(key: String, value: Any?) {
        put(key, value, CacheUtil.DEFAULT_DUE_TIME_IN_MILLIS)
    }

    fun size(): Int {
        return getLruCache().size()
    }

    override fun toString(): String {
        return cacheKey + "@" + Integer.toHexString(hashCode())
    }
}
