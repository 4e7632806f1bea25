/*
 * Holds app-wide state for reading-side features in one singleton: the cached user config, the
 * in-memory bookshelf, page tracking for the push-book popup and a GC throttle. Background work
 * goes to a lazily created single-thread coroutine scope, cache reads and writes switch to the IO
 * dispatcher, and addToBookshelf runs on the main dispatcher. init refreshes the user config and
 * requests the bookshelf, and a config refresh started at app launch then schedules a GC.
 * Activities report themselves through updatePageState, which tracks where the user went after
 * reading; back on MainActivity it asks shouldShowPushBookPopup before showing the popup.
 * Bookshelf and per-user bookstore tab caches both live under the cdUserBiz directory, which
 * clearUserBizCache deletes.
 */
package com.tormelin.ereader.repository.biz

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.tormelin.ereader.ActivityStack
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookstoreServerTabListPage
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.PushBookPopupFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.io.deleteRecursively
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 阅读相关次要业务的相关数据处理
 */
object AppBizDataManager {
    /**
     * Tasks launched here run one at a time on a single background thread. SupervisorJob keeps one
     * failing task from cancelling the others.
     */
    private val loaderScope: CoroutineScope by lazy {
        // 固定一个线程来运行这里的任务
        CoroutineScope(
            context = Executors.newSingleThreadExecutor()
                        .asCoroutineDispatcher() +
                    SupervisorJob()
        )
    }

    // App 的 UA
    private var userAgent: String = ""

    // 当前用户配置
    @Volatile
    private var userConfig = UserConfig()

    /**
     * 用于与网络请求结果做对比的货币数量
     */
    val coinCntWhenPayCoin = -1

    /**
     * 用于与网络请求结果做对比的货币数量
     */
    val silverCntWhenPaySilver = -1

    /**
     * Set to true when a ReadBookActivity passes through updatePageState, and cleared only by
     * resetReadState.
     */
    private var inReadBook: Boolean = false

    /**
     * Empty when nothing is tracked. setReadPageInfo sets it to "r", and each later non-main
     * activity appends "d" for BookDetailActivity or "x" for any other. Only "r" and "rd" allow
     * the popup on MainActivity.
     */
    private var pageType = ""
    private var bookId = "0"
    private var chapterId = "0"

    // 书籍推荐弹窗的计数
    private var pushPopupCount = 0

    /**
     * While true, refreshUserConfig returns without starting a request.
     */
    private var refreshBlocked = false

    /** 上次触发 GC 的时间 */
    @Volatile
    private var lastGcTimeMillis = 0L // 上次触发 gc 的时间(毫秒)
    /**
     * Makes sure tryTriggerGC posts at most one delayed GC at a time; the posted runnable clears
     * it again.
     */
    private var gcDelayPending = false // 是否正在延迟等待触发 gc
    private var gcTriggering: Boolean = false

    /** 用户配置是否正在刷新 */
    @Volatile
    private var isUserConfigRefreshing: Boolean = false

    /**
     * readBookshelfFromCache holds this lock while it checks and fills bookshelfBooks from disk,
     * so concurrent callers do not load the list twice.
     */
    internal val syncMutex: Mutex = Mutex() // 书架的同步锁

    /**
     * 书架书籍的内存缓存
     */
    internal val bookshelfBooks = ArrayList<BookshelfBook>()

    // 书架内书籍的 id 集合
    val bookshelfBookIds = HashSet<Int>()

    // 书城已请求过的频道 id
    val loadingChannelIds: MutableCollection<Int> = Collections.synchronizedSet(HashSet())

    // 启动后检查是否阅读过书籍的任务是否在运行
    private var checkRunning = false

    private fun loaderCoroutineScope(): CoroutineScope {
        return loaderScope
    }

    /**
     * APP启动时: 刷新用户配置 (请求结束后触发一次GC) 和书架缓存
     */
    fun init() {
        // Both tasks start on the loader thread in this order. The config refresh was started as
        // an app-start request, so a GC is scheduled once it finishes.
        refreshUserConfig(isAppStartRequest = true)
        requestBookshelfPageFromNetwork()
    }

    fun isCheckRunning(): Boolean = checkRunning

    fun setCheckRunning(running: Boolean) {
        checkRunning = running
    }

    /**
     * 是否已有书籍弹窗在等待 (启动后进过阅读页)
     */
    fun isPopupPending(): Boolean = inReadBook

    /**
     * The user agent is built once and then reused. If the WebView cannot be created, the value
     * stays blank, so the next call tries again.
     */
    fun loadUserAgent(): String {
        if (userAgent.isBlank()) {
            try {
                // 必须放在主线程中创建
                userAgent = WebView(CDApplication.CONTEXT).settings.userAgentString
            } catch (_: Throwable) {
                userAgent = "";
            }
        }
        return userAgent
    }

    // 获取当前用户配置
    fun currentUserConfig(): UserConfig {
        // A cacheTime of zero or less means the config was never loaded or has expired. The refresh is
        // asynchronous, so this call still returns the current value.
        if (userConfig.getCacheTime() <= 0) {
            // Returns at once. The new config only becomes visible once refreshUserConfigTask
            // stores it.
            refreshUserConfig()
        }
        return userConfig;
    }

    // 更新当前用户配置
    fun updateUserConfig(config: UserConfig) {
        userConfig = config
    }

    /**
     * 做一次网络请求，刷新缓存的userConfig
     * isUserChangedRequest：是否是切换用户(登录、登出、切换用户)之后的请求，是则重置上次GC时间
     * isAppStartRequest：是否是APP启动时触发的请求，是则在请求结束后触发一次GC
     **/
    fun refreshUserConfig(isAppStartRequest: Boolean = false, isUserChangedRequest: Boolean = false) {
        // 处于刷新中则直接跳过
        if (refreshBlocked || isUserConfigRefreshing) {
            // The busy flag is set inside the launched task, so it only blocks calls made after
            // that task has started running.
            return
        }
        loaderCoroutineScope().launch {
            refreshUserConfigTask(isAppStartRequest, isUserChangedRequest)
        }
    }

    private suspend fun refreshUserConfigTask(isAppStartRequest: Boolean, isUserChangedRequest: Boolean) {
        try {
            // Failures of any kind are swallowed, and the old config is kept. Only a Success with
            // a non-null value replaces it.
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
            isUserConfigRefreshing = false
        }
        // APP启动时触发一次GC
        if (isAppStartRequest) {
            // Runs whether the request succeeded or not, so a failed startup request still leads
            // to a GC.
            scheduleGc()
        }
        // 用户切换后重置上次GC时间
        if (isUserChangedRequest) {
            // A zero timestamp makes the next tryTriggerGC see a delta of at least two minutes, so
            // it fires at once.
            lastGcTimeMillis = 0L
        }
    }

    /**
     * 重置阅读状态信息
     */
    fun resetReadState() {
        inReadBook = false
        pushPopupCount = 0
    }

    /**
     * 记录阅读页面信息
     */
    fun setReadPageInfo(bookId: String, chapterId: String) {
        // Must be called after updatePageState has handled the ReadBookActivity, because that call
        // resets pageType, bookId and chapterId.
        this.pageType = "r"
        this.bookId = bookId
        this.chapterId = chapterId
    }

    /**
     * 重置记录的章节 (如切换语言后章节 id 不再有效)
     */
    fun resetChapterId() {
        chapterId = "0"
    }

    /**
     * 更新当前页面信息
     */
    fun updatePageState(activity: Activity) {
        // Entering the reader marks the session as having read a book. It also drops stale page
        // info so the popup data comes only from the next setReadPageInfo.
        if (activity is ReadBookActivity) {
            inReadBook = true
            pageType = ""
            bookId = "0"
            chapterId = "0"
            return
        }
        if (activity is MainActivity) {
            // The do/while(true) acts as a breakable block: each failed check breaks out, and the
            // page info below is reset whether or not the popup was shown.
            do {
                if (pageType != "r" && pageType != "rd") {
                    // 不需要弹出书籍弹窗 (离开了阅读状态)
                    break;
                }
                if (!AppUtil.isActivityEffective(activity)) {
                    // 当前处于非激活状态，不弹出
                    break;
                }
                if (!activity.isBookshelfShown() && !activity.isBookstoreShown()) {
                    // 未显示书架或书城，不弹出
                    break;
                }
                // shouldShowPushBookPopup is only reached after the page, activity and tab checks
                // pass, so only those visits increase its counter.
                if (!AppBizDataManager.shouldShowPushBookPopup()) {
                    // 不需要显示书籍弹窗
                    break;
                }
                if (PushBookPopupFragment.isShown()) {
                    // 已经在显示中，不弹出
                    break;
                }
                // 准备弹出
                PushBookPopupFragment.newInstance(
                    1, bookId, chapterId,
                    if (activity.isBookstoreShown()) 1 else 0
                ).show(
                    activity.supportFragmentManager,
                    "pushBookPopupFragment"
                )
                break;
            } while (true)
            pageType = ""
            bookId = "0"
            chapterId = "0"
            return;
        }
        // Example: "r" becomes "rd" on a detail page and then "rdx" on another screen. After that,
        // MainActivity no longer shows the popup.
        if (pageType.startsWith("r")) {
            if (activity is BookDetailActivity) {
                pageType += "d" // 在详情界面
            } else {
                pageType += "x" // 在其它界面
            }
        } else {
            pageType = ""
            bookId = "0"
            chapterId = "0"
        }
    }

    /**
     * 根据阅读记录更新书架顺序
     */
    fun updateBookshelfOrderWithReadRecord(bookId: String) {
        if (bookId.isBlank()) {
            return
        }
        // The reorder runs on the single loader thread, so it is queued behind any earlier loader
        // tasks.
        loaderCoroutineScope().launch {
            updateBookshelfOrderTask(bookId)
        }
    }

    /**
     * APP启动后触发一次GC
     */
    fun scheduleGc() {
        realTryTriggerGC()
    }

    /**
     * 记录GC时间并触发GC；在主线程调用时等主线程空闲后再触发，避免影响首页加载
     */
    private fun realTryTriggerGC() {
        // The timestamp is recorded before the GC actually runs, so tryTriggerGC's two-minute
        // window starts from when it was scheduled.
        lastGcTimeMillis = System.currentTimeMillis()
        if (Looper.myLooper() != Looper.getMainLooper()) {
            loaderCoroutineScope().launch {
                AppUtil.triggerGC()
            }
        } else {
            // An idle handler that returns false runs once, after the main queue has drained. The
            // GC itself still runs on the loader thread.
            Looper.myQueue().addIdleHandler {
                loaderCoroutineScope().launch {
                    AppUtil.triggerGC()
                }
                false
            }
        }
    }

    private fun realTryTriggerGcTask() {
        AppUtil.triggerGC()
    }

    // 延迟后尝试触发 gc
    fun delayTriggerGc(delay: Long = 15 * 1000L) {
        // Defaults to 15 seconds. After the delay the call goes through tryTriggerGC's throttle,
        // so it may trigger nothing or a further delayed GC.
        ActivityStack.MainHandlerHolder.getInstance().postDelayed(
            {
                tryTriggerGC()
            },
            delay
        )
    }

    // 尝试触发 gc (两分钟内最多直接触发一次)
    fun tryTriggerGC() {
        try {
            val current = System.currentTimeMillis();
            val delta = current - lastGcTimeMillis
            // Example: with the last GC 30 s ago, delta is 30000, and one GC is posted after 90000
            // ms. A delta of zero or less, such as the same millisecond or a clock moved back,
            // does nothing.
            if (delta >= 2 * 60 * 1000L) {
                lastGcTimeMillis = current
                loaderCoroutineScope().launch {
                    realTryTriggerGcTask()
                }
            } else if (delta > 0) {
                // 二分钟内已经触发，延迟等待
                if (!gcDelayPending) {
                    gcDelayPending = true
                    ActivityStack.MainHandlerHolder.getInstance().postDelayed(
                        {
                            // The timestamp is taken again when the delayed run fires, so the next
                            // two-minute window starts from this GC.
                            gcDelayPending = false
                            lastGcTimeMillis = System.currentTimeMillis()
                            loaderCoroutineScope().launch {
                                realTryTriggerGcTask()
                            }
                        },
                        2 * 60 * 1000L - delta
                    )
                }
            }
        } catch (_: Throwable) {
            // 主线中执行，出现异常需保证不会有任何抛出
        }
    }

    /**
     * 触发请求主界面的书架数据
     */
    fun requestBookshelfPageFromNetwork() {
        loaderCoroutineScope().launch {
            // 统一调用BookshelfRepository.getInstance().getBookshelfList()，io线程取结果
            BookshelfRepository.getInstance().getBookshelfList()
        }
    }

    suspend fun tryRefreshBookshelfPage() {
        try {
            // Reading the cache also fills the in-memory bookshelf if it is empty. The network
            // request is then made whether or not the cache had books.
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

    // 检测未阅读书架书籍
    fun checkPushBookPopupUnread() {
        // An unreadSeconds value of zero or less turns the unread check off. Reading the config
        // may also start an asynchronous config refresh.
        if (currentUserConfig().pushBookPopupConfig.unreadSeconds <= 0) {
            return
        }
        loaderCoroutineScope().launch {
            checkHasReadBookFromAppStartForPushBookPopup()
        }
    }

    /**
     * 用户信息变更后的动作
     */
    suspend fun afterUserChanged() {
        // afterUserChangedAction runs on the IO dispatcher, and this function suspends until it
        // returns.
        withContext(Dispatchers.IO) {
            afterUserChangedAction()
        }
    }

    private fun clearBookshelfIds() {
        bookshelfBookIds.clear()
    }

    // 是否在书架中
    @Synchronized
    fun isOnBookshelf(bookId: String): Boolean {
        // Linear scan comparing bookshelf entries' bookId with the given id, synchronized on the
        // object, the same monitor readBookshelfFromCache takes when it adds to the list.
        val it: MutableIterator<BookshelfBook> = bookshelfBooks.iterator()
        while (it.hasNext()) {
            if (it.next().bookId == bookId) {
                return true
            }
        }
        return false
    }

    /**
     * 添加到书架
     */
    fun addToBookshelf(bookId: String, from: String): Job {
        // Dispatchers.Main overrides the loader's single thread, so the action runs on the main
        // thread. The returned Job lets the caller wait for it or cancel it.
        return loaderCoroutineScope().launch(Dispatchers.Main) {
            addToBookshelfAction(bookId, from)
        }
    }

    /**
     * 是否需要显示 Push Book 弹窗
     *
     * 每次调用先将计数 + 1
     * 未达标时，可以直接 return false 返回
     */
    fun shouldShowPushBookPopup(): Boolean {
        // The counter rises even when the config is invalid or the call returns false, so every
        // qualifying MainActivity visit counts.
        pushPopupCount++;

        val popConfig = currentUserConfig().pushBookPopupConfig
        if (!popConfig.isValid()) {
            return false;
        }

        // Example with firstPopTimes 3, intervalTimes 2, maxPopTimes 2: counts 1 and 2 return
        // false, count 3 returns true, count 6 gives diff 3 and popCount 2 (true), and count 9
        // gives popCount 3 (false).
        val diff = pushPopupCount - popConfig.firstPopTimes
        if (diff < 0) {
            return false;
        }
        if (diff == 0) {
            return true;
        }

        if (popConfig.intervalTimes > 0) {
            // 判断是否满足间隔次数，以及最大次数
            if (diff % (popConfig.intervalTimes + 1) == 0) {
                // 满足间隔次数
                val popCount = diff / (popConfig.intervalTimes + 1) + 1
                // 判断是否超过最大次数
                return popCount <= popConfig.maxPopTimes
            }
            return false;
        } else {
            // 超过此次数之后，不再展示
            val thresholdCount = popConfig.firstPopTimes + popConfig.maxPopTimes - 1
            // Example with intervalTimes 0, firstPopTimes 3 and maxPopTimes 2: the threshold is 4,
            // so counts 3 and 4 show the popup and count 5 onward does not.
            return pushPopupCount <= thresholdCount;
        }
    }

    /**
     * 获取当前的用户 Cache
     */
    private fun openUserCache(): ALocalCache? {
        try {
            // Example: base dir "/x" gives "/x/cdUserBiz/common". That directory lies inside
            // cdUserBiz, so clearUserBizCache removes it too. Failures print a stack trace and
            // return null.
            val cpath = "${CDConfigs.getBaseDirPath()}/cdUserBiz"
            return ALocalCache.get(
                File("${cpath}/common"),
                100000000L,
                Int.MAX_VALUE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null;
    }

    /**
     * 获取一个通用(非用户独立数据)的 Cache
     */
    private fun openNonUserCache(): ALocalCache? {
        try {
            // Lives under cdNonUserBiz, which clearUserBizCache does not touch.
            val cpath = "${CDConfigs.getBaseDirPath()}/cdNonUserBiz"
            return ALocalCache.get(
                File("${cpath}/common"),
                100000000L,
                Int.MAX_VALUE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null;
    }

    /**
     * 加载书城 Tab Cache (可为空)
     */
    suspend fun getBookstoreTabCache(): BookstoreServerTabListPage? {
        var page: BookstoreServerTabListPage? = null
        withContext(
            Dispatchers.IO
        ) {
            // The disk read and JSON parse run on the IO dispatcher, and the result is passed out
            // through the captured variable.
            page = readBookstoreTabCache()
        }
        return page
    }

    private fun readBookstoreTabCache(): BookstoreServerTabListPage? {
        var localBookstoreTab: BookstoreServerTabListPage? = null
        val cache = openUserCache() ?: return null
        runCatching {
            val user: User? = UserManager.user
            // Example key: user 42 with language id 3 gives "42-3-bookstoreTab". Without a
            // logged-in user, the id part is 0. Any error inside runCatching leaves the result
            // null.
            val cacheValue = cache.getAsString("${user?.userId ?: 0L}-${CDLanguageBizManager.getCurrentLangId()}-bookstoreTab")
            if (!cacheValue.isNullOrBlank()) {
                GsonUtil.fromJsonStr(cacheValue, BookstoreServerTabListPage::class.java)?.let { serverTabCache ->
                    localBookstoreTab = serverTabCache
                }
            }
        }
        return localBookstoreTab
    }

    /**
     * 清空书城配置缓存
     */
    suspend fun clearBookstoreTabCache() {
        // The cache is opened on the caller's thread, and the function returns without clearing
        // anything if it cannot be opened.
        val cache = openUserCache() ?: return
        return withContext(
            Dispatchers.IO
        ) {
            clearBookstoreTabCache(cache)
        }
    }

    /**
     * 保存书城 Tab Cache
     */
    suspend fun saveBookstoreTabCache(originCache: BookstoreServerTabListPage) {
        // If the cache cannot be opened, nothing is saved and no error reaches the caller.
        val cache = openUserCache() ?: return
        return withContext(
            Dispatchers.IO
        ) {
            writeBookstoreTabCache(cache, originCache)
        }
    }

    /**
     * 同步获取本地保存的书架
     */
    suspend fun getBookshelfFromCache(): ArrayList<BookshelfBook> {
        return withContext(
            Dispatchers.IO
        ) {
            readBookshelfFromCache()
        }
    }

    /**
     * 从磁盘缓存获取书架数据，内存中已有数据时直接返回内存缓存。
     */
    private suspend fun readBookshelfFromCache(): ArrayList<BookshelfBook> = syncMutex.withLock {
        // Disk is read only while the memory list is empty. Once it holds books, later calls
        // return them without reading disk.
        if (bookshelfBooks.isNullOrEmpty()) {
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
                            null
                        }
                    } else {
                        null
                    }
                    // A missing key or unparsable JSON gives an empty list, so memory stays empty
                    // and the next call tries disk again.
                    parsed ?: arrayListOf()
                } catch (e: Exception) {
                    arrayListOf()
                }
                if (list.isNotEmpty()) {
                    synchronized(this) { bookshelfBooks.addAll(list) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returns the shared bookshelfBooks list itself, not a copy, so callers see later changes
        // made to it.
        bookshelfBooks
    }

    /**
     * 同步写入书架数据到本地
     */
    suspend fun saveBookshelfToCache(inputBooks: ArrayList<BookshelfBook>) {
        withContext(
            Dispatchers.IO
        ) {
            writeBookshelfCache(inputBooks)
        }
    }

    /**
     * 清除用户业务数据 (书架 id 集合及 cdUserBiz 目录)
     */
    fun clearUserBizCache() {
        try {
            // Only the id set is cleared here. The bookshelfBooks memory list keeps its entries
            // while the directory, with the bookshelf and bookstore tab caches, is deleted.
            clearBookshelfIds()
            val file = File("${CDConfigs.getBaseDirPath()}/cdUserBiz")
            if (file.exists()) {
                file.deleteRecursively()
            }
        } catch (_: Exception) {
        }
    }

    suspend fun getLastFeeCoinFromCache(forcePayFee: Int, totalFee: Int, chapterId: Long): Pair<Pair<Int, Int>, Int>? {
        return null
    }

    fun getCache(): ALocalCache? {
        // Bookshelf entries (and the chapter, push and cooling flags) share this one cache
        // directory, e.g. base "/x" gives "/x/cdUserBiz/bookshelf".
        val userBizDirPath = CDConfigs.getBaseDirPath() + "/cdUserBiz"
        return ALocalCache.get(File("$userBizDirPath/bookshelf"))
    }

    // 清理章节缓存
    fun clearBookChapterCaches() {
        try {
            // Both calls share one try, so if the download-dir cleanup throws, the preview files
            // are not cleared. Any exception is swallowed.
            BookChapterManager.clearBookDownloadDir()
            BookChapterManager.clearChapterPreviewFiles()
        } catch (_: Exception) {
        }
    }
}
