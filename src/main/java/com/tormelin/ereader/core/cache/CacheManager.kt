/*
 * Keeps one shared registry of named caches, keyed by a string, for memory caches, disk caches and
 * dual caches that pair the two. Each kind is built on first request and reused for later requests
 * with the same key. Disk caches sit under the app's cache path, which is external if available
 * and internal otherwise. A separate "tmp" disk cache stores values as Gson JSON on the IO
 * dispatcher, and its read, write and remove helpers swallow every exception.
 */
package com.tormelin.ereader.core.cache

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.StorageUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CacheManager {

    /**
     * Created on first use, and used only by clearTmpDiskCacheAsync.
     */
    private val mLoaderScope: CoroutineScope by lazy { CoroutineUtil.ioCoroutineScope("CacheManager") }
    /**
     * These maps are private and only ever gain entries or have them replaced; nothing here
     * removes an entry.
     */
    private val mCacheMemoryMap =LinkedHashMap<String, CacheMemory>()
    private val mCacheDiskMap = LinkedHashMap<String, CacheDisk>()
    private val mDualCacheMap = LinkedHashMap<String, DualCache>()
    /**
     * Blank means the path is not resolved yet; the first getter call fills it, and later calls
     * reuse it.
     */
    private var mDefaultDiskCacheRootDirPath = ""
    private var mTmpDiskCacheRootDirPath = ""

    /**
     * Default size 50L shl 20 is 50 × 1,048,576 = 52,428,800.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    @Throws(IOException::class)
    fun getCacheDisk(
        cacheKey: String = "defaultCache",
        diskCacheRootDirPath: String = getDefaultDiskCacheRootDirPath(),
        diskCacheVersion: Long = 1,
        diskCacheSizeCount: Long = 50L shl 20
    ): CacheDisk {
        // A missing cache directory always gets a fresh CacheDisk that replaces the cached one
        if (File(diskCacheRootDirPath).exists()) {
            // Lookup is by cacheKey alone, so a later call with the same key returns the stored
            // disk whatever path, version or size it passes.
            var disk = mCacheDiskMap[cacheKey]
            if (disk == null) {
                disk = CacheDisk(
                    cacheRootDir = File(diskCacheRootDirPath),
                    version = diskCacheVersion,
                    diskLeastSize = diskCacheSizeCount
                )
                mCacheDiskMap[cacheKey] = disk
            }
            return disk
        } else {
            val disk = CacheDisk(
                cacheRootDir = File(diskCacheRootDirPath),
                version = diskCacheVersion,
                diskLeastSize = diskCacheSizeCount
            )
            mCacheDiskMap[cacheKey] = disk
            return disk
        }

    }

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun getCacheMemory(
        cacheKey: String = "defaultCache",
        memoryCacheSizeCount: Int = 100,
        memoryCacheSizeMode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count
    ): CacheMemory {

        // As with disks, the size count and mode only take effect when the first cache for a key
        // is created.
        var memory = mCacheMemoryMap[cacheKey]
        if (memory == null) {
            memory = CacheMemory(
                cacheKey = cacheKey,
                maxSizeCount = memoryCacheSizeCount,
                memoryCacheSizeMode = memoryCacheSizeMode
            )
            mCacheMemoryMap[cacheKey] = memory
        }

        return memory
    }

    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun getDualCache(
        cacheKey: String = "defaultCache",

        memoryCacheMaxSizeCount: Int = 100,
        memoryCacheSizeMode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count,

        diskCacheRootDirPath: String = getDefaultDiskCacheRootDirPath(),
        diskCacheVersion: Long = 1,
        diskCacheSizeCount: Long = 50L shl 20
    ): DualCache {
        // Once a dual exists for a key, all arguments are ignored.
        var dual = mDualCacheMap[cacheKey]
        if (dual == null) {
            // Memory and disk are fetched under the same cacheKey, so getCacheMemory or
            // getCacheDisk with that key can return the very instances inside this dual.
            val memory = getCacheMemory(
                cacheKey, memoryCacheMaxSizeCount,
                memoryCacheSizeMode
            )
            val disk = getCacheDisk(
                cacheKey, diskCacheRootDirPath,
                diskCacheVersion, diskCacheSizeCount
            )
            dual = DualCache(memory, disk)
            mDualCacheMap[cacheKey] = dual
        }
        return dual
    }

    /**
     * 获取默认Disk缓存目录的绝对路径
     * 1. 先尝试获取外部缓存根目录, 外部存储不可用则获取内部缓存根目录
     * 2. 增加 "/cdCache" 子目录
     *
     * @return 默认Disk缓存目录路径
     */
    fun getDefaultDiskCacheRootDirPath(): String {
        if (mDefaultDiskCacheRootDirPath.isNullOrBlank()) {
            mDefaultDiskCacheRootDirPath =
                StorageUtil.getAppExternalCachePath(CDApplication.CONTEXT)
            if (mDefaultDiskCacheRootDirPath.isNullOrBlank()) {
                mDefaultDiskCacheRootDirPath = StorageUtil.getInternalCachePath()
            }
            // The suffix is appended inside the blank check, so it is added only once: an external
            // path P becomes P/cdCache.
            mDefaultDiskCacheRootDirPath += "/cdCache"
        }
        return mDefaultDiskCacheRootDirPath
    }

    /**
     * 获取临时Disk缓存
     * 1. 获取临时Disk缓存目录
     * 2. 获取该目录对应的 "tmp" Disk缓存
     *
     * @return 临时Disk缓存
     * @throws IOException
     */
    @Throws(IOException::class)
    fun getTmpDiskCache(): CacheDisk {
        // Because lookup is by key "tmp", the first CacheDisk is reused for as long as its
        // directory exists.
        return getCacheDisk(
            "tmp",
            getTmpDiskCacheDirPath(), 1, 50L shl 20
        )
    }

    fun getTmpDiskCacheDirPath(): String {
        if (mTmpDiskCacheRootDirPath.isNullOrBlank()) {
            mTmpDiskCacheRootDirPath =
                StorageUtil.getAppExternalCachePath(CDApplication.CONTEXT)
            if (mTmpDiskCacheRootDirPath.isNullOrBlank()) {
                mTmpDiskCacheRootDirPath = StorageUtil.getInternalCachePath()
            }
            // A different suffix from the default path keeps temporary entries out of the default
            // cache directory.
            mTmpDiskCacheRootDirPath += "/cdTmp"
        }
        return mTmpDiskCacheRootDirPath
    }

    /**
     * 清除临时磁盘缓存
     */
    suspend fun clearTmpDiskCache(key: String) {
        withContext(Dispatchers.IO) {
            try {
                // Any failure, including IOException from opening the cache, is dropped, so the
                // caller cannot tell whether removal happened.
                getTmpDiskCache().remove(key)
            } catch (e: Exception) {
            }
        }
    }

    // 清除临时磁盘缓存
    fun clearTmpDiskCacheAsync(key: String) {
        // Fire-and-forget: the call returns at once, without waiting for the removal.
        mLoaderScope.launch {
            clearTmpDiskCache(key)
        }
    }

    /**
     * 从临时Disk缓存中获取数据
     *
     * @param fileName 文件名
     * @return 数据
     */
    suspend inline fun <reified T> getFromTmpDiskCache(fileName: String): T? {
        return withContext(Dispatchers.IO) {
            try {
                // The early return leaves only the withContext block, so a missing entry yields
                // null.
                val inputStream = getTmpDiskCache().getString(fileName) ?: return@withContext null
                // The reified T inside an anonymous TypeToken keeps generic arguments, so List<X>
                // parses as a list of X rather than raw maps. Parse errors also give null.
                Gson().fromJson<T>(inputStream, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * 把数据写入到临时Disk缓存中
     *
     * @param fileName 文件名
     * @param value    数据
     */
    suspend fun saveToTmpDiskCache(fileName: String, value: Any?) {
        withContext(Dispatchers.IO) {
            try {
                // Gson writes a null value as the JSON text null, which reads back as null.
                getTmpDiskCache().putString(fileName, Gson().toJson(value))
            } catch (e: Exception) {
            }
        }
    }
}
