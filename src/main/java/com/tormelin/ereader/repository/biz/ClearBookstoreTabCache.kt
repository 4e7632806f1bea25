/*
 * Removes the bookstore tab entry keyed by user id (0 when signed out) and language id, such as
 * "42-3-bookstoreTab", returning the cache's result.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.ALocalCache

/**
 * 清除 tab bookstore缓存
 */
suspend fun clearBookstoreTabCache(localCache: ALocalCache): Boolean {
    return localCache.remove(
        "${UserManager.user?.userId ?: 0L}-${CDLanguageBizManager.getCurrentLangId()}-bookstoreTab"
    )
}
