/*
 * Writes the bookshelf list to a local cache as JSON under the key bookshelf, then replaces the
 * in-memory bookshelfBooks with it, all while holding syncMutex.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookshelfBook
import java.io.File
import kotlinx.coroutines.sync.withLock

//更新缓存中书架数据
internal suspend fun AppBizDataManager.writeBookshelfCache(
    bookshelfBookList: ArrayList<BookshelfBook>?,
) {
    // A null list becomes an empty one, so both the stored copy and the memory copy get cleared.
    val bookshelfBookList = bookshelfBookList ?: arrayListOf()
    syncMutex.withLock {
        try {
            val cachePath =
                "${CDConfigs.getBaseDirPath()}/cdUserBiz/bookshelf"
            // 获取缓存管理器实例
            val cacheManager = ALocalCache.get(File(cachePath))
            // 保存书架数据到缓存
            cacheManager?.apply {
                // This runs only when a cache manager exists; if get returns null, memory is left
                // unchanged too.
                put("bookshelf", GsonUtil.toJsonStr(bookshelfBookList))
                // 同时更新内存缓存
                synchronized(this@writeBookshelfCache) {
                    // Clearing first keeps memory equal to what was just written, with no stale
                    // entries.
                    bookshelfBooks.clear()
                    bookshelfBooks.addAll(bookshelfBookList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
