package com.tormelin.ereader.repository.biz

import android.os.Looper
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookstoreServerTabListPage
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

object AppBizDataManager {
    /** Bookstore channels whose first page was requested in this process. */
    val loadingChannelIds: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())

    fun updateUserConfig(result: UserConfig) {
        userConfig = result
    }

    @Volatile
    private var userConfig: UserConfig? = null

    /**
     * 用于与网络请求结果做对比的货币数量
     */
    val coinCntWhenPayCoin = -1

    /**
     * 用于与网络请求结果做对比的货币数量
     */
    val silverCntWhenPaySilver = -1

    /**
     * 书架书籍的内存缓存
     */
    private val bookshelfBookIds: ArrayList<BookshelfBook> = ArrayList()
    private val bookshelfMutex: Mutex = Mutex()

    /** 上次触发 GC 的时间 */
    @Volatile
    private var lastGcTimeMillis: Long = 0L

    /** 用户配置是否正在刷新 */
    @Volatile
    private var isUserConfigRefreshing: Boolean = false

    private val mLoaderScope: CoroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("AppBizDataManager")
    }

    suspend fun getLastFeeCoinFromCache(forcePayFee: Int, totalFee: Int, chapterId: Long): Pair<Pair<Int, Int>, Int>? {
        return null
    }

    /**
     * 从磁盘缓存获取书架数据，内存中已有数据时直接返回内存缓存。
     */
    suspend fun getBookshelfFromCache(): ArrayList<BookshelfBook> = withContext(Dispatchers.IO) {
        bookshelfMutex.withLock {
            // Disk is read only while the memory list is empty, so an empty or missing disk entry
            // is read again on the next call.
            if (bookshelfBookIds.isNullOrEmpty()) {
                try {
                    val cache = getCache() ?: return@withLock arrayListOf()
                    val list: ArrayList<BookshelfBook> = try {
                        val bookshelfJson = cache.getAsString("bookshelf")
                        val parsed: ArrayList<BookshelfBook>? = if (bookshelfJson != null) {
                            try {
                                Gson().fromJson<ArrayList<BookshelfBook>>(
                                    bookshelfJson,
                                    object : TypeToken<ArrayList<BookshelfBook>>() {}.type
                                )
                            } catch (e: Exception) {
                                // Malformed JSON is treated as an empty bookshelf.
                                null
                            }
                        } else {
                            null
                        }
                        parsed ?: arrayListOf()
                    } catch (e: Exception) {
                        arrayListOf()
                    }
                    if (list.isNotEmpty()) {
                        bookshelfBookIds.addAll(list)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Returns the same list instance held in memory, not a copy.
            bookshelfBookIds
        }
    }

    suspend fun getBookstoreTabCache(): BookstoreServerTabListPage? {
        var localBookstoreTab: BookstoreServerTabListPage? = null
        withContext(Dispatchers.IO) {
            val cache = getCache() ?: return@withContext
            // Any failure while reading or parsing leaves the result null.
            runCatching {
                val user: User? = UserManager.user
                // The key is per user and language, e.g. user 123 with language 2 gives
                // "123-2-bookstoreTab"; with no user it becomes "0-2-bookstoreTab".
                val cacheValue = cache.getAsString("${user?.userId ?: 0L}-${CDLanguageBizManager.getCurrentLangId()}-bookstoreTab")
                if (!cacheValue.isNullOrBlank()) {
                    GsonUtil.fromJsonStr(cacheValue, BookstoreServerTabListPage::class.java)?.let { serverTabCache ->
                        localBookstoreTab = serverTabCache
                    }
                }
            }
        }
        // Null when there is no cache, no entry, a blank value, or a parse failure.
        return localBookstoreTab
    }

    suspend fun tryRefreshBookshelfPage() {
        try {
            val cachedBookshelf = getBookshelfFromCache()
            if (cachedBookshelf.isNullOrEmpty()) {
                requestBookshelfPageFromNetwork()
            } else {
                requestBookshelfPageFromNetwork()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestBookshelfPageFromNetwork() {
        // 统一调用BookshelfRepository.getInstance().requestBookshelfPage()，io线程取结果
        mLoaderScope.launch {
            // Fire-and-forget: the caller returns before the request finishes.
            BookshelfRepository.getInstance().requestBookshelfPage()
        }
    }

    /**
     * 做一次网络请求，刷新缓存的userConfig
     * isUserChangedRequest：是否是切换用户(登录、登出、切换用户)之后的请求，是则重置上次GC时间
     * isAppStartRequest：是否是APP启动时触发的请求，是则在请求结束后触发一次GC
     **/
    fun refreshUserConfig(isAppStartRequest: Boolean, isUserChangedRequest: Boolean) {
        // 处于刷新中则直接跳过
        if (isUserConfigRefreshing) return
        mLoaderScope.launch {
            try {
                isUserConfigRefreshing = true
                val requestCallResponse = UserRepository.getInstance().refreshUserConfig()
                if (requestCallResponse is RequestResult.Success) {
                    requestCallResponse.value?.let {
                        updateUserConfig(it)
                    }
                }
            } catch (e: Exception) {
                // 暂不处理
            } finally {
                // The flag is cleared in finally so a failed request does not block every later
                // refresh.
                isUserConfigRefreshing = false
            }
            // APP启动时触发一次GC
            if (isAppStartRequest) {
                scheduleGc()
            }
            // 用户切换后重置上次GC时间
            if (isUserChangedRequest) {
                // This runs whether or not the request succeeded.
                lastGcTimeMillis = 0L
            }
        }
    }

    /**
     * APP启动后触发一次GC
     */
    private fun scheduleGc() {
        realTryTriggerGC()
    }

    /**
     * 记录GC时间并触发GC；在主线程调用时等主线程空闲后再触发，避免影响首页加载
     */
    private fun realTryTriggerGC() {
        // The timestamp is taken when the GC is scheduled, even if the GC itself is delayed until
        // idle.
        lastGcTimeMillis = System.currentTimeMillis()
        // Off the main thread the GC is launched right away; on the main thread it waits until the
        // main queue is idle.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mLoaderScope.launch {
                AppUtil.triggerGC()
            }
        } else {
            Looper.myQueue().addIdleHandler {
                mLoaderScope.launch {
                    AppUtil.triggerGC()
                }
                // Returning false removes this idle handler after its first run, so each call
                // queues at most one GC.
                false
            }
        }
    }

    fun getCache(): ALocalCache? {
        // Bookshelf and bookstore tab entries share this one cache directory, e.g. base "/x" gives
        // "/x/cdUserBiz/bookshelf".
        val userBizDirPath = CDConfigs.baseDirPath + "/cdUserBiz"
        return ALocalCache.get(File("$userBizDirPath/bookshelf"))
    }
}
