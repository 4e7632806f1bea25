/*
 * Tracks two independent ad-watch cooldowns, one for the reading page and one for the bookshelf.
 * Each one counts successful ad views against a watch count drawn at random from its rule's config
 * list. When the count is reached, a one-second CountDownTimer keeps the remaining time and
 * formatted text, while a ValueAnimator from 0 to 1 over the same length pushes progress and that
 * text to the registered callbacks on every frame. The finish time is written to the local cache
 * on an IO scope. checkUnfinishedCooling reads it back after a restart and resumes the leftover
 * time on the main thread.
 */
package com.tormelin.ereader.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.CountDownTimer

import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.BookshelfWatchAdTaskCoolingRule
import com.tormelin.ereader.model.LocalWatchAdTaskCoolingConfig
import com.tormelin.ereader.model.ReadPageWatchAdTaskCoolingRule
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 看广告任务冷却进度管理器
 * 特点：
 * - 单例模式，全应用共享
 * - 支持阅读页和书架页两个独立的看广告冷却
 * - 冷却结束时间保存在本地缓存中，应用重启后可恢复未完成的冷却
 */
object WatchAdTaskCoolingManager {

    /**
     * Shared by the cache save and restore coroutines; created on first use.
     */
    private val mLoaderScope: CoroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("WatchAdTaskCoolingManager")
    }

    // region 冷却配置规则及管理，从配置列表中随机选取冷却配置
    private var loaded = false
    /**
     * Set by the first read-page updateRule, so later rule updates replace the rule but keep the
     * config and count already drawn; loaded plays the same role for the bookshelf.
     */
    private var readPageLoaded = false

    /**
     * Holds the watch count, the interval in seconds and the views so far for the current
     * bookshelf cycle; it gets a fresh random draw each time a cooldown starts.
     */
    private var bookShelfCooling: LocalWatchAdTaskCoolingConfig = LocalWatchAdTaskCoolingConfig()
    private var readPageCooling: LocalWatchAdTaskCoolingConfig = LocalWatchAdTaskCoolingConfig()


    /**
     * Only the first call draws a config, so a later rule changes the enabled check and the next
     * draw, not the count in progress.
     */
    fun updateRule(readPageRule: ReadPageWatchAdTaskCoolingRule) {
        this.readPageRule = readPageRule
        if (!readPageLoaded) {
            readPageLoaded = true
            loadReadPageCooling()
        }
    }

    fun updateRule(bookShelfRule: BookshelfWatchAdTaskCoolingRule){
        bookShelfRule.let {
            bookshelfRule = bookShelfRule
            if(!loaded){
                loaded = true
                loadBookshelfCooling()
            }
        }
    }

    /**
     * Resets the current config when cooling is disabled; otherwise it replaces the config with a
     * random list entry whose watched count starts at 0. For example, a list of {3 views, 60 s}
     * and {5 views, 120 s} yields one of the two per cycle.
     */
    private fun loadReadPageCooling() {
        if (!isReadPageEnabled()) {
            readPageCooling.reset()
            return
        }

        // The enabled check already requires a non-empty list, so the null return is only a guard.
        val config = readPageRule.coolingConfigList.randomOrNull() ?: return
        readPageCooling =
                LocalWatchAdTaskCoolingConfig(
                    watchNum = config.watchNum,
                    interval = config.interval,
                    currentWatchedNum = 0
                )
    }

    private fun loadBookshelfCooling() {
        if (!isBookshelfEnabled()) {
            bookShelfCooling.reset()
            return
        }

        val config = bookshelfRule.coolingConfigList.randomOrNull() ?: return
        bookShelfCooling =
                LocalWatchAdTaskCoolingConfig(
                    watchNum = config.watchNum,
                    interval = config.interval,
                    currentWatchedNum = 0
                )
    }


    // endregion 冷却配置规则及管理，从配置列表中随机选取冷却配置

    // region 阅读页看广告冷却
    private val readPageCallbacks = mutableListOf<CoolingCallback>()
    /**
     * Animator fraction clamped to 0..1 and passed to every callback.
     */
    private var readPageProgress = 0f
    /**
     * Length of the current cooldown in millis, shared by the timer and the animator.
     */
    private var readPageTotalMillis = 0L
    /**
     * Set once per second by the timer and set to zero when it finishes.
     */
    private var readPageRemainingMillis = 0L
    private var readPageCountdownText = "00:00" // 格式化后的倒计时文本

    /**
     * Kept so that a new cooldown can cancel the previous timer first.
     */
    private var readPageTimer: CountDownTimer? = null
    private var readPageRule: ReadPageWatchAdTaskCoolingRule =
        ReadPageWatchAdTaskCoolingRule()
    /**
     * Its duration starts at zero here and is set for real in startReadPageCooling; its running
     * state is what isReadPageRunning reports.
     */
    private val readPageAnimator =
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = readPageTotalMillis
                addListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Iterates over a copy, so a callback may unregister itself during
                                // the loop.
                                readPageCallbacks.toList().forEach {
                                    it.onCountdownFinished(readPageProgress, readPageCountdownText)
                                }
                            }
                        }
                )
                addUpdateListener { updateReadPageProgress(it) }
            }

    /**
     * Holds the read-page finish time as epoch millis in string form.
     */
    private const val READPAGE_COOLING_FINISH_TIME_KEY = "watchAdTaskCooling-readPageTask"

    /** 阅读页倒计时Timer */
    private class ReadPageCountDownTimer(millisInFuture: Long) :
            CountDownTimer(millisInFuture, 1000) {
        /**
         * Progress changes every frame, but the text changes at most once per second, because only
         * this tick updates it.
         */
        override fun onTick(millisUntilFinished: Long) {
            readPageRemainingMillis = millisUntilFinished
            readPageCountdownText = DateTimeUtil.getCountdownTimeByMillisWithTwo(readPageRemainingMillis)
        }

        /**
         * Forces the final text, since the last tick may leave a value under one second.
         */
        override fun onFinish() {
            readPageRemainingMillis = 0L
            readPageCountdownText = "00:00"
        }
    }

    /** 是否阅读页正在冷却 */
    val isReadPageRunning: Boolean
        get() = readPageAnimator.isRunning

    /** 阅读页看广告冷却是否启用 */
    fun isReadPageEnabled(): Boolean {
        // An empty config list counts as disabled even when the switch is on.
        return readPageRule.enableCooling && readPageRule.coolingConfigList.isNotEmpty()
    }

    /**
     * 看广告成功后，统计阅读页看广告次数，达到次数后启动冷却 返回值【true】表示已在冷却中或已启动冷却
     * 返回值【false】表示未启用冷却或未达到冷却条件
     */
    fun watchReadPageAd(): Boolean {
        if (!isReadPageEnabled()) return false
        // While cooling is running, views are not counted and the caller is told that cooling is
        // active.
        if (isReadPageRunning) return true
        // With watchNum 3, the first two calls raise the count to 1 and 2 and return false; the
        // third reaches 3 and starts cooling.
        readPageCooling.currentWatchedNum++
        if (readPageCooling.currentWatchedNum >= readPageCooling.watchNum) {
            // The interval is read before loadReadPageCooling replaces the config; an interval of
            // 60 gives 60000 ms.
            val cooling = readPageCooling.interval * 1000L
            // Draws the next cycle's config now, so counting restarts from 0 once cooling is over.
            loadReadPageCooling()
            startReadPageCooling(cooling)
            return true
        }
        return false
    }

    /**
     * 注册阅读页看广告回调 注意必须在Activity或Fragment的onDestroy中移除回调，否则会导致Activity泄漏
     */
    fun addReadPageCallback(callback: CoolingCallback) {
        // Duplicates are ignored, so registering twice does not double the notifications. The
        // callback then gets the current state at once through onBookshelfCountdown.
        if (callback !in readPageCallbacks) {
            readPageCallbacks.add(callback)
        }

        // 立即通知当前状态
        callback.onBookshelfCountdown(readPageProgress, readPageCountdownText)
    }

    /** 开始阅读页看广告冷却 */
    private fun startReadPageCooling(interval: Long) {
        // Receives a full interval from watchReadPageAd or the leftover time from
        // checkUnfinishedCooling.
        readPageTotalMillis = interval
        // 清除之前的计时器
        readPageTimer?.cancel()

        // 初始化数据
        readPageTimer =
                ReadPageCountDownTimer(readPageTotalMillis).apply {
                    // The duration is set before start, so that this run uses the new length.
                    readPageAnimator.duration = readPageTotalMillis
                    readPageRemainingMillis = readPageTotalMillis
                    start()
                }
        // Starts the per-frame updates that also carry the countdown text.
        readPageAnimator.start()
        // The finish time is computed inside the coroutine, so a delay before the launch runs
        // moves it later by that delay.
        saveReadPageTaskCoolingFinishTime()
    }

    /** 移除阅读页看广告回调 便于你的 Activity 或 Fragment 的 onDestroy 中移除回调，否则会导致 Activity 泄漏！ */
    fun removeReadPageCallback(callback: CoolingCallback) {
        readPageCallbacks.remove(callback)
    }

    private fun updateReadPageProgress(animation: ValueAnimator) {
        // Clamps the animated value into 0..1 before storing it.
        var progress = animation.animatedValue as Float
        if (progress < 0) {
            progress = 0f
        } else if (progress > 1f) {
            progress = 1f
        }
        readPageProgress = progress

        // 通知所有注册的回调
        readPageCallbacks.toList().forEach {
            it.onReadPageCountdown(readPageProgress, readPageCountdownText)
        }

        // 冷却结束后通知显示冷却完成弹框
        if (readPageProgress == 1f) {
            // Posted only on a frame whose progress is exactly 1; the bookshelf side posts no such
            // event.
            LiveEventBus.get<Unit>("showReadPageCoolingFinishedDialog").post(Unit)
        }
    }

    private fun saveReadPageTaskCoolingFinishTime() {
        mLoaderScope.launch {
            try {
                // With no cache the save is skipped, and any exception is swallowed so a storage
                // failure does not reach the caller.
                val localCache = AppBizDataManager.getCache() ?: return@launch
                if (readPageRemainingMillis > 0L) {
                    // A total of 60000 at current time T stores T + 60000.
                    val finishTime = System.currentTimeMillis() + readPageTotalMillis
                    localCache.put(READPAGE_COOLING_FINISH_TIME_KEY, finishTime.toString())
                }
            } catch (_: Exception) {}
        }
    }

    // endregion 阅读页看广告冷却

    // region 书架页看广告冷却
    private val bookshelfCallbacks = mutableListOf<CoolingCallback>()
    /**
     * Bookshelf counterparts of the read-page progress, total, remaining time and text fields.
     */
    private var bookshelfProgress = 0f
    private var bookshelfTotalMillis = 0L
    private var bookshelfRemainingMillis = 0L
    private var bookshelfCountdownText = "00:00" // 格式化后的倒计时文本

    private var bookshelfTimer: CountDownTimer? = null
    private var bookshelfRule: BookshelfWatchAdTaskCoolingRule =
        BookshelfWatchAdTaskCoolingRule()
    /**
     * Same setup as the read-page animator; isBookshelfRunning reports its running state.
     */
    private val bookshelfAnimator =
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = bookshelfTotalMillis
                addListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                bookshelfCallbacks.toList().forEach {
                                    it.onCountdownFinished(bookshelfProgress, bookshelfCountdownText)
                                }
                            }
                        }
                )
                addUpdateListener { updateBookshelfProgress(it) }
            }

    private const val BOOKSHELF_COOLING_FINISH_TIME_KEY = "watchAdTaskCooling-bookshelf"

    /**
     * Makes the restore run at most once per process, however often it is called.
     */
    private var checkUnfinishedStarted = false

    /** 检查并恢复未完成的看广告冷却状态（应用重启后调用） */
    fun checkUnfinishedCooling() {
        if (checkUnfinishedStarted) return
        checkUnfinishedStarted = true
        mLoaderScope.launch {
            // The cache and the current time are read once and shared by both restores.
            val localCache = AppBizDataManager.getCache()
            val now = System.currentTimeMillis()

            // 恢复书架页冷却
            try {
                val finishTime: Long? =
                        localCache?.getAsString(BOOKSHELF_COOLING_FINISH_TIME_KEY)?.toLongOrNull()
                // Only a future finish time resumes cooling; a missing, unparsable or past value
                // clears the key.
                if (finishTime != null && now < finishTime) {
                    // A finish time of T + 45000 read at T gives 45000 ms of cooling, and progress
                    // starts again from 0 rather than from the fraction already elapsed.
                    val remainingMillis = finishTime - now
                    // The timer and animator are started on the main thread; starting also saves a
                    // new finish time of now plus the remainder.
                    withContext(Dispatchers.Main) { startBookshelfCooling(remainingMillis) }
                } else {
                    localCache?.remove(BOOKSHELF_COOLING_FINISH_TIME_KEY)
                }
            } catch (e: Exception) {
                // ignore
            }

            // 恢复阅读页任务冷却
            try {
                // This separate try block keeps a bookshelf failure from skipping the read-page
                // restore.
                val finishTime: Long? =
                        localCache?.getAsString(READPAGE_COOLING_FINISH_TIME_KEY)?.toLongOrNull()
                if (finishTime != null && now < finishTime) {
                    val remainingMillis = finishTime - now
                    withContext(Dispatchers.Main) { startReadPageCooling(remainingMillis) }
                } else {
                    localCache?.remove(READPAGE_COOLING_FINISH_TIME_KEY)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }


    /** 书架页倒计时Timer */
    private class BookshelfCountDownTimer(millisInFuture: Long) :
            CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            bookshelfRemainingMillis = millisUntilFinished
            bookshelfCountdownText = DateTimeUtil.getCountdownTimeByMillisWithTwo(bookshelfRemainingMillis)
        }

        override fun onFinish() {
            bookshelfRemainingMillis = 0L
            bookshelfCountdownText = "00:00"
        }
    }

    /** 是否书架页正在冷却 */
    val isBookshelfRunning: Boolean
        get() = bookshelfAnimator.isRunning

    /** 是否显示道具的看广告按钮 */
    fun isBookshelfEnabled(): Boolean {
        // Follows the same rule as the read-page check: the enabled flag plus a non-empty list.
        return bookshelfRule.enableCooling && bookshelfRule.coolingConfigList.isNotEmpty()
    }

    /**
     * 看广告成功后，统计书架页看广告次数与冷却时间，动态控制是否显示书架页看广告按钮 返回值【true】表示看广告成功并已启动冷却
     * 返回值【false】表示已在冷却中或未满足冷却条件
     */
    fun watchBookshelfAd(): Boolean {
            // Unlike the read-page version, a running cooldown returns false here, and the view is
            // not counted.
            if (!isBookshelfEnabled() || isBookshelfRunning) return false
            bookShelfCooling.currentWatchedNum++
                // 达到观看次数后，开始倒计时，弹框和按钮将通过回调显示冷却进度
            if(bookShelfCooling.currentWatchedNum >= bookShelfCooling.watchNum){
                // Holds on to the finished config so that its interval survives the replacement
                // done by loadBookshelfCooling.
                val bookshelfCoolingForReset = bookShelfCooling
                loadBookshelfCooling()
                // An interval of 90 gives 90000 ms.
                val cooling = bookshelfCoolingForReset.interval * 1000L
                startBookshelfCooling(cooling)




                return true
            }
            return false

    }

    /**
     * 注册书架页看广告回调 注意必须在Activity或Fragment的onDestroy中移除回调，否则会导致Activity泄漏
     */
    fun addBookshelfCallback(callback: CoolingCallback) {
        if (callback !in bookshelfCallbacks) {
            bookshelfCallbacks.add(callback)
        }

        // 立即通知当前状态
        callback.onBookshelfCountdown(bookshelfProgress, bookshelfCountdownText)
    }

    /** 开始书架页看广告冷却 */
    private fun startBookshelfCooling(interval: Long) {
        // Timer and animator share this length, so the text and the progress finish together.
        bookshelfTotalMillis = interval
        // 清除之前的计时器
        bookshelfTimer?.cancel()

        // 初始化数据
        bookshelfTimer =
                BookshelfCountDownTimer(bookshelfTotalMillis).apply {
                    bookshelfAnimator.duration = bookshelfTotalMillis
                    bookshelfRemainingMillis = bookshelfTotalMillis
                    start()
                }
        bookshelfAnimator.start()
        // Persisted so that checkUnfinishedCooling can resume the cooldown after a restart.
        saveBookshelfCoolingFinishTime()
    }

    /** 移除书架页看广告回调 便于你的 Activity 或 Fragment 的 onDestroy 中移除回调，否则会导致 Activity 泄漏！ */
    fun removeBookshelfCallback(callback: CoolingCallback) {
        bookshelfCallbacks.remove(callback)
    }

    private fun updateBookshelfProgress(animation: ValueAnimator) {
        // Clamps the animated value into 0..1 before storing it.
        var progress = animation.animatedValue as Float
        if (progress < 0) {
            progress = 0f
        } else if (progress > 1f) {
            progress = 1f
        }
        bookshelfProgress = progress

        // 通知所有注册的回调
        bookshelfCallbacks.toList().forEach {
            // Each frame goes out through onReadPageCountdown with the bookshelf values.
            it.onReadPageCountdown(bookshelfProgress, bookshelfCountdownText)
        }
    }

    private fun saveBookshelfCoolingFinishTime() {
        mLoaderScope.launch {
            try {
                val localCache = AppBizDataManager.getCache() ?: return@launch
                // This check is on the total rather than the remaining time, so a zero interval
                // stores nothing.
                if (bookshelfTotalMillis > 0L) {
                    val finishTime = System.currentTimeMillis() + bookshelfTotalMillis
                    localCache.put(BOOKSHELF_COOLING_FINISH_TIME_KEY, finishTime.toString())
                }
            } catch (_: Exception) {}
        }
    }



    // endregion 书架页看广告冷却

    /** 看广告冷却进度回调接口 注意：必须在你的 Activity 或 Fragment 的 onDestroy 中移除回调，否则会导致 Activity 泄漏！ */
    interface CoolingCallback {
        /** 冷却进度更新回调 */
        fun onReadPageCountdown(progress: Float, countdownText: String) {}

        /** 注册回调时通知当前状态 */
        fun onBookshelfCountdown(progress: Float, countdownText: String) {}

        /** 倒计时结束回调 */
        fun onCountdownFinished(progress: Float, countdownText: String) {}
    }
}
