/*
 * Backs the bookshelf screen: most public methods start a coroutine (usually through launchOnIO)
 * that reads from BookshelfRepository, ReadBookDataManager, ActivitiesManager, shared preferences
 * or a temporary disk cache, then posts results to LiveData fields the screen observes. Top-area
 * state is one LocalBookshelfTopArea object: getTopArea builds it fresh, while the single-part
 * loaders update it in place, so the other part survives. The bottom recommendation list lives in
 * the "bookshelfBottomRecommend" disk cache, which requestBottomRecommendPage fills or clears and
 * getBottomRecommendData reads before going to the network. The two report methods turn visible
 * adapter positions into exposure reports.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.LocalBookshelfTopArea
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.repository.biz.getNeedUnlockChapterIfShelfRead
import com.tormelin.ereader.repository.biz.getStartReadDataForShelfReadSync
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookshelfViewModel : BaseViewModel() {

    /**
     * Although declared lazy, it is first read by the bookshelfBooksObservable and
     * adConfigObservable initializers below, so it is in fact created while the view model is
     * constructed.
     */
    internal val bookshelfRepository: BookshelfRepository by lazy(BookshelfRepositoryProvider)

    val userObservable: LiveData<User> = UserManager.userObservable

    /**
     * getBookshelfList posts Loading first, then Success or ErrorState for the same request.
     */
    val bookshelfPageResultObservable by lazy { MutableLiveData<ResourceState<BookshelfPage>>() }

    val bookshelfBooksObservable: LiveData<ArrayList<BookshelfBook>> = bookshelfRepository.bookshelfBooks

    /**
     * Receives the ReadIntentionData from startRead, and only when the start-read lookup succeeds.
     */
    val startReadObservable by lazy { MutableUnPeekLiveData<ReadIntentionData>() }

    val topAreaObservable by lazy { MutableLiveData<LocalBookshelfTopArea>() }

    /**
     * 领取看广告任务奖励结果
     */
    val receiveWatchAdTaskBonusObservable by lazy { MutableUnPeekLiveData<ReceiveTaskPointRewardResult>() }

    /**
     * Set by requestBottomRecommendPage: false when the fetched book list is null or empty, true
     * otherwise; a failed request posts nothing.
     */
    val bottomRecommendEnableObservable by lazy { MutableUnPeekLiveData<Boolean>() }

    /**
     * Carries no data. Each post comes after bottomRecommendBooks has been replaced, so observers
     * read the list from that field.
     */
    val bottomRecommendDataObservable by lazy { MutableUnPeekLiveData<Unit>() }

    /**
     * Replaced by getBottomRecommendData, from the disk cache or from a fresh network page.
     */
    var bottomRecommendBooks = arrayListOf<BookshelfBottomRecommendBook>()

    /**
     * Holds the repository's observable as read at construction, so values the repository posts
     * reach observers here; reportBookshelfExposure reads its showRemoveAd.
     */
    val adConfigObservable: MutableUnPeekLiveData<BookshelfAdConfig> = bookshelfRepository.adConfigObservable

    /**
     * 工具栏切换语言提示
     */
    val toolbarChangeLanguageTipObservable by lazy { MutableUnPeekLiveData<Boolean>() }

    /**
     * 是否已检查过书架看广告任务功能引导
     */
    private var watchAdTaskGuideChecked = false

    /**
     * 是否要展示看广告任务功能引导
     */
    val showWatchAdTaskGuideObservable by lazy { MutableUnPeekLiveData<Boolean>() }

    /**
     * 已曝光过的充值项集合
     */
    val exposeRechargeCoinItemListObservable by lazy { MutableUnPeekLiveData<ArrayList<String>>() }

    /**
     * 上报书架推荐书籍曝光
     */
    fun reportBottomRecommendExposure(
        exposurePositionList: ArrayList<Int>,
        bottomRecommendBookList: List<BookshelfBottomRecommendBook>
    ) {
        // getOrNull skips positions outside the list. For example, visible position 7 in a 5-book
        // list adds nothing.
        val reportExposureList = ArrayList<String>()
        for (position in exposurePositionList) {
            try {
                val book = bottomRecommendBookList.getOrNull(position)
                book?.let {
                    reportExposureList.add(book.cdTrackPosition)
                }
            } catch (e: Exception) {
            }
        }
        // An empty result sends no report at all.
        if (reportExposureList.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(20100100L, reportExposureList)
        }
    }

    /**
     * 上报书架书籍曝光
     */
    fun reportBookshelfExposure(
        exposurePositionList: ArrayList<Int>,
        bookshelfItemList: List<BookshelfAdapterItem>
    ) {
        // Books and ads are collected separately because each kind is reported with its own call
        // and position code.
        val reportExposureBookTrackPositionList = ArrayList<String>()
        val reportExposureAdList = ArrayList<String>()
        for (position in exposurePositionList) {
            try {
                val bookshelfItem = bookshelfItemList.getOrNull(position)
                if (bookshelfItem != null) {
                    val book = bookshelfItem.data
                    // Items of type 1 whose data is a BookshelfBook count as books. Other types
                    // are ignored unless they are type 3.
                    if (bookshelfItem.itemType == 1 && book is BookshelfBook) {
                        reportExposureBookTrackPositionList.add(book.cdTrackPosition)
                    } else if (bookshelfItem.itemType == 3) {
                        //书架信息流广告曝光
                        val extendInfo = HashMap<String, Any>()
                        extendInfo["position"] = 20110100L
                        // The reported index is 1-based, so adapter position 0 is sent as 1.
                        extendInfo["index"] = position + 1
                        extendInfo["modulename"] = "bookshelfNativeAd"
                        extendInfo["type"] = 6
                        extendInfo["serial"] = 2
                        // Each ad item becomes its own JSON string in the report list.
                        val extendInfoStr = GsonUtil.toJsonStr(extendInfo)
                        reportExposureAdList.add(extendInfoStr)
                    }
                }
            } catch (e: Exception) {
            }
        }
        // All visible books go in a single report carrying the user's group type as moduleid.
        if (reportExposureBookTrackPositionList.isNotEmpty()) {
            //书架图书曝光
            val extendInfo = HashMap<String, Any>()
            extendInfo["position"] = 20000000L
            extendInfo["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposure(
                extendInfo,
                reportExposureBookTrackPositionList
            )
        }
        if (reportExposureAdList.isNotEmpty()) {
            //书架信息流广告曝光
            SensorsDataHelper.reportCDExposure(20110100L, reportExposureAdList)
            //去除广告按钮曝光
            if (adConfigObservable.value?.showRemoveAd == true) {
                SensorsDataHelper.reportCDExposure(20110000L)
            }
        }
    }

    /**
     * An empty list returns before any coroutine is started.
     */
    fun exposeRechargeCoinItemList(itemIds: ArrayList<String>) {
        if (itemIds.isEmpty()) {
            return
        }
        launchOnIO {
            // Whatever subset the helper returns is recorded in preferences and then posted as a
            // new ArrayList copy. An empty subset posts nothing.
            val needExposeItemIds = AppPreferencesHelper.getUserExposedRechargeCoinItemList(itemIds)
            if (needExposeItemIds.isEmpty()) {
                return@launchOnIO
            }
            AppPreferencesHelper.exposeRechargeCoinItemList(needExposeItemIds)
            exposeRechargeCoinItemListObservable.postValue(ArrayList(needExposeItemIds))
        }
    }

    /**
     * 书架看广告任务功能引导弹窗
     */
    fun checkWatchAdTaskGuide() {
        // The in-memory flag stops repeat checks within this view model, while the stored
        // preference key keeps the guide from showing again in later sessions.
        if (watchAdTaskGuideChecked) {
            return
        }
        launchOnIO {
            watchAdTaskGuideChecked = true
            val helper = AppPreferencesHelper.sharedPrefs
            if (!helper.getBoolean("bookshelfHasShownWatchAdTaskGuide", false)) {
                showWatchAdTaskGuideObservable.postValue(true)
                helper.putBoolean("bookshelfHasShownWatchAdTaskGuide", true)
            }
        }
    }

    /**
     * 判断书籍工具栏切换语言提示
     */
    fun checkToolbarChangeLanguageTip() {
        launchOnIO {
            // Posts the stored flag as is: false means the language switch was never clicked, true
            // means it was.
            val hasClick = AppPreferencesHelper.sharedPrefs.getBoolean("bookshelfHasClickChangeLanguage", false)
            toolbarChangeLanguageTipObservable.postValue(hasClick)
        }
    }

    /**
     * 点击切换语言
     */
    fun toolbarChangeLanguageTipClick() {
        launchOnIO {
            // Stores and posts true, so observers see the same state that
            // checkToolbarChangeLanguageTip would report afterwards.
            AppPreferencesHelper.sharedPrefs.putBoolean("bookshelfHasClickChangeLanguage", true)
            toolbarChangeLanguageTipObservable.postValue(true)
        }
    }

    fun startRead(bookId: String, chapterId: String, chapterIndex: Int) {
        launchOnIO {
            var startChapterIndex = chapterIndex
            var startChapterId = chapterId
            // A chapter index of 0 or below means no chapter was given, so the start chapter is
            // looked up. For example, a lookup returning index 5 starts there, while a null or 0
            // index starts at index 1 with id "1". If the lookup fails, the passed values are
            // kept.
            if (startChapterIndex <= 0) {
                val startReadChapterIdResult = ReadBookDataManager.getNeedUnlockChapterIfShelfRead(bookId)
                if (startReadChapterIdResult is RequestResult.Success) {
                    if ((startReadChapterIdResult.value?.index ?: 0) > 0) {
                        startChapterIndex = startReadChapterIdResult.value?.index ?: 1
                        startChapterId = startReadChapterIdResult.value?.id ?: "1"
                    } else {
                        startChapterIndex = 1
                        startChapterId = "1"
                    }
                }
            }
            // Nothing is posted when this lookup fails, so the screen gets no start-read event in
            // that case.
            val startReadData = ReadBookDataManager.getStartReadDataForShelfReadSync(bookId, startChapterId, startChapterIndex)
            if (startReadData is RequestResult.Success) {
                startReadObservable.postValue(startReadData.value)
            }
        }
    }

    fun requestBottomRecommendPage() {
        // A failed request leaves both the cache and the enable flag unchanged.
        launchOnIO {
            val bookshelfBottomRecommendPageResult = bookshelfRepository.getBottomRecommendPage()
            if (bookshelfBottomRecommendPageResult is RequestResult.Success) {
                val bookshelfBottomRecommendPage = bookshelfBottomRecommendPageResult.value
                if (bookshelfBottomRecommendPage?.bookList.isNullOrEmpty()) {
                    bottomRecommendEnableObservable.postValue(false)
                    CacheManager.clearTmpDiskCache("bookshelfBottomRecommend")
                } else {
                    bottomRecommendEnableObservable.postValue(true)
                    // Saves the fetched list so a later getBottomRecommendData can serve it
                    // without a network call.
                    CacheManager.saveToTmpDiskCache("bookshelfBottomRecommend", bookshelfBottomRecommendPage?.bookList ?: arrayListOf<BookshelfBottomRecommendBook>())
                }
            }
        }
    }

    //看一部激励视频观看后获得积分
    fun receiveWatchAdTaskBonus(taskId: Int) {
        // On success, the reward result is posted even when no toast text is given; an Error only
        // ever produces a toast.
        launchOnIO {
            // Toasts are shown on Main. Blank or null texts show no toast.
            when (val r = ActivitiesManager.receiveTaskPointReward(taskId)) {
                is RequestResult.Success -> {
                    r.description?.takeIf { it.isNotBlank() }?.let {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, it)
                        }
                    }
                    r.value?.let {
                        receiveWatchAdTaskBonusObservable.postValue(it)
                    }
                }
                is RequestResult.Error -> {
                    r.exception?.message?.takeIf { it.isNotBlank() }?.let {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, it)
                        }
                    }
                }
            }
        }
    }

    fun getWatchAdTaskPage() {
        // A failure or null page posts nothing, so the current top area stays as it is.
        launchOnIO {
            val watchAdTaskPageResult = bookshelfRepository.getWatchAdTaskPage()
            if (watchAdTaskPageResult is RequestResult.Success && watchAdTaskPageResult.value != null) {
                val watchAdTaskPage = watchAdTaskPageResult.value
                val oldData = topAreaObservable.value
                // Updates the existing object in place and posts that same instance, so any
                // recommendPage already loaded is kept.
                val newData = if (oldData == null) {
                    LocalBookshelfTopArea(watchAdTaskPage = watchAdTaskPage)
                } else {
                    oldData.watchAdTaskPage = watchAdTaskPage
                    oldData
                }
                topAreaObservable.postValue(newData)
            }
        }
    }

    fun getTopRecommendPage() {
        // A failure or null page posts nothing, so the current top area stays as it is.
        launchOnIO {
            val topRecommendPageResult = bookshelfRepository.getTopRecommendPage()
            if (topRecommendPageResult is RequestResult.Success && topRecommendPageResult.value != null) {
                val recommendPage = topRecommendPageResult.value
                val oldData = topAreaObservable.value
                // Updates the existing object in place and posts that same instance, so any
                // watchAdTaskPage already loaded is kept.
                val newData = if (oldData == null) {
                    LocalBookshelfTopArea(recommendPage = recommendPage)
                } else {
                    oldData.recommendPage = recommendPage
                    oldData
                }
                topAreaObservable.postValue(newData)
            }
        }
    }

    fun getTopArea() {
        launchOnIO {
            // Both requests run concurrently, and the awaits only wait for the slower one.
            val topRecommendJob = async { topRecommendJob() }
            val watchAdTaskJob = async { watchAdTaskJob() }
            val topRecommendDeferred = topRecommendJob.await()
            val watchAdTaskDeferred = watchAdTaskJob.await()
            // A fresh object is built, so a part whose request failed keeps
            // LocalBookshelfTopArea's default and replaces any earlier data. The result is posted
            // even when both parts fail.
            val localBookshelfTopArea = LocalBookshelfTopArea()
            if (topRecommendDeferred is RequestResult.Success) {
                if (topRecommendDeferred.value != null) {
                    localBookshelfTopArea.recommendPage = topRecommendDeferred.value!!
                }
            }
            if (watchAdTaskDeferred is RequestResult.Success) {
                if (watchAdTaskDeferred.value != null) {
                    localBookshelfTopArea.watchAdTaskPage = watchAdTaskDeferred.value!!
                }
            }
            topAreaObservable.postValue(localBookshelfTopArea)
        }
    }

    fun getBottomRecommendData() {
        launchOnIO {
            // A non-empty cached list is used and the network is skipped. A missing or empty cache
            // falls through to the request.
            val dats = CacheManager.getFromTmpDiskCache<ArrayList<BookshelfBottomRecommendBook>>("bookshelfBottomRecommend")
            if (!dats.isNullOrEmpty()) {
                bottomRecommendBooks = dats
                bottomRecommendDataObservable.postValue(Unit)
                return@launchOnIO
            }

            val bookshelfBottomRecommendPageResult = bookshelfRepository.getBottomRecommendPage()
            // A failed request posts nothing and leaves bottomRecommendBooks as it was. Unlike
            // requestBottomRecommendPage, this method never posts to the enable flag.
            if (bookshelfBottomRecommendPageResult is RequestResult.Success) {
                val bookshelfBottomRecommendPage = bookshelfBottomRecommendPageResult.value
                if (bookshelfBottomRecommendPage?.bookList.isNullOrEmpty()) {
                    CacheManager.clearTmpDiskCache("bookshelfBottomRecommend")
                } else {
                    CacheManager.saveToTmpDiskCache("bookshelfBottomRecommend", bookshelfBottomRecommendPage?.bookList ?: arrayListOf<BookshelfBottomRecommendBook>())
                    bottomRecommendBooks = bookshelfBottomRecommendPage?.bookList ?: arrayListOf<BookshelfBottomRecommendBook>()
                    bottomRecommendDataObservable.postValue(Unit)
                }
            }
        }
    }

    /**
     * 获取书架列表
     */
    fun getBookshelfList() {
        launchOnIO {
            // Only Success and Error replace this Loading state.
            bookshelfPageResultObservable.postValue(ResourceState.Loading())
            val bookshelfPageResult = bookshelfRepository.getBookshelfList()
            if (bookshelfPageResult is RequestResult.Success) {
                bookshelfPageResultObservable.postValue(ResourceState.Success(bookshelfPageResult.value))
            } else if (bookshelfPageResult is RequestResult.Error) {
                bookshelfPageResultObservable.postValue(ResourceState.ErrorState(bookshelfPageResult.exception))
            }
        }
    }

    fun deleteBook(book: BookshelfBook) {
        launchOnIO {
            // The local read record is removed only after the server delete succeeds. A failed
            // delete keeps it, and no result is posted either way.
            val result = bookshelfRepository.deleteBook(book.bookId)
            if (result is RequestResult.Success) {
                val localRecord = ReadBookDataManager.getReadRecordFromDB(book.bookId)
                localRecord?.apply {
                    ReadBookDataManager.removeReadRecordFromDB(this)
                }
            }
        }
    }

    /**
     * 清理Admob原生广告
     */
    fun clearNativeAdmobAd(admobAds : List<NativeAd?>) {
        // Runs in CoroutineUtil's IO scope instead of launchOnIO. Null entries are skipped, and an
        // empty list neither destroys ads nor schedules the delayed GC.
        CoroutineUtil.ioCoroutineScope().launch {
            if (admobAds.isNotEmpty()) {
                admobAds.forEach { it?.destroy() }
                AppBizDataManager.delayTriggerGc(5000L)
            }
        }
    }

    fun checkTopRecommendPage() {
        launchOnIO {
            try {
                // Polls up to four times with a 2000 ms pause after each attempt, about 8 seconds
                // in total. Each successful page updates the top area in place, just as
                // getTopRecommendPage does.
                repeat(4) {
                    val topRecommendPageResult = bookshelfRepository.getTopRecommendPage()
                    if (topRecommendPageResult is RequestResult.Success && topRecommendPageResult.value != null) {
                        val recommendPage = topRecommendPageResult.value
                        val oldData = topAreaObservable.value
                        val newData = if (oldData == null) {
                            LocalBookshelfTopArea(recommendPage = recommendPage)
                        } else {
                            oldData.recommendPage = recommendPage
                            oldData
                        }
                        topAreaObservable.postValue(newData)
                    }
                    delay(2000L)
                }
            } catch (e: Exception) {
                // 轮询失败时直接结束
            }
        }
    }

    fun checkBookshelfPreloadRewardedAd() {
        // Uses plain launch rather than launchOnIO and posts nothing itself. Any result comes from
        // checkBookshelfPreloadRewardedAdJob.
        launch {
            checkBookshelfPreloadRewardedAdJob()
        }
    }
}
