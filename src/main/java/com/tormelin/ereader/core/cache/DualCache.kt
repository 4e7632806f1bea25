package com.tormelin.ereader.core.cache

/**
 * A memory cache and a disk cache kept under one cache key.
 */
class DualCache(val memory: CacheMemory, val disk: CacheDisk)
