/*
 * Saves a bookstore tab page as JSON in the given cache, and returns any thrown exception as a
 * failed Result.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookstoreServerTabListPage

//更新书城tab缓存
internal suspend fun AppBizDataManager.writeBookstoreTabCache(
    cacheManager: ALocalCache,
    bookstoreTabPage: BookstoreServerTabListPage,
): Result<Unit> {
    return runCatching {
        // Key example: user 42 with language 3 gives 42-3-bookstoreTab; with no user the id part
        // is 0.
        cacheManager.put(
            "${UserManager.user?.userId ?: 0L}-${CDLanguageBizManager.getCurrentLangId()}-bookstoreTab",
            GsonUtil.toJsonStr(bookstoreTabPage)
        )
    }
}
