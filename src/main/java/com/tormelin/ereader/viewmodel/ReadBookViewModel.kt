package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.component.http.CDHttpException
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.ActivitiesRepository
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.ResourceState

/**
 * The reader's data: the book's chapter list (ReadPageBookInfo), each chapter's state from its
 * preview call (free, bought or locked), its text from the downloaded chapter zip, purchases, the
 * read record and the reading-time report.
 */
class ReadBookViewModel : BaseViewModel() {

    /** A chapter ready to show: its text, or the preview lines of a locked chapter. */
    class ChapterContent(
        val chapterInfo: ReadPageChapterInfo,
        val content: String,
        val locked: Boolean,
        val pageIndex: Int,
    )

    private val repository by lazy { BookRepository() }

    val bookState = MutableLiveData<ResourceState<ReadPageBookInfo>>()

    val chapterState = MutableLiveData<ResourceState<ChapterContent>>()

    /** A chapter was bought or unlocked (its id): the reader shows it again. */
    val chapterUnlockedEvent = MutableUnPeekLiveData<String>()

    /** Too few coins to buy the chapter (its id): the reader opens the recharge sheet. */
    val needRechargeEvent = MutableUnPeekLiveData<String>()

    val messageEvent = MutableUnPeekLiveData<String>()

    val taskRewardEvent = MutableUnPeekLiveData<ReceiveTaskPointRewardResult>()

    private var saveJob: Job? = null

    fun loadBook(bookId: String, bookName: String) {
        launch {
            bookState.value = ResourceState.Loading()
            val result = repository.fetchChapterListPageFromNetwork(bookId, 1, 300) // ReadPageBookInfo keeps 300 chapters
            if (result !is RequestResult.Success || result.value == null) {
                bookState.value = ResourceState.ErrorState((result as? RequestResult.Error)?.exception)
                return@launch
            }
            val page = result.value
            var name = bookName
            if (name.isBlank()) {
                val basicInfo = repository.fetchBookBasicInfoFromNetwork(bookId)
                if (basicInfo is RequestResult.Success) name = basicInfo.value?.bookName ?: ""
            }
            val bookInfo = ReadPageBookInfo.generate(
                bookId, name, page.normalBaseUrl, page.vipBaseUrl, page.chapterList.size, page.isFull,
                page.fullPrice, page.footerAdList, page.showAdEveryPaidChapterNum, page.paidChapterEndAdList,
                page.showAdEveryFreeChapterNum, page.freeChapterEndAdList, page.chapterEndRemoveAdInfo,
                page.pageInsertAdConfig, page.menuRemoveAdInfo, page.watchAdTaskActivityInfo,
                page.watchAdTaskCoolingRule, page.watermarkList
            )
            bookInfo.addChapters(ArrayList(page.chapterList.mapIndexed { index, chapter ->
                ReadPageChapterInfo(bookId, index, chapter)
            }))
            bookState.value = ResourceState.Success(bookInfo)
        }
    }

    /** Loads a chapter (pageIndex -1: opened at its last page). */
    fun loadChapter(bookInfo: ReadPageBookInfo, chapterIndex: Int, pageIndex: Int) {
        val chapterInfo = bookInfo.getChapterByChapterIndex(chapterIndex) ?: return
        launch {
            chapterState.value = ResourceState.Loading()
            chapterState.value = try {
                ResourceState.Success(withContext(Dispatchers.IO) { readChapter(chapterInfo, pageIndex, bookInfo.initChapterIndex) })
            } catch (e: Exception) {
                ResourceState.ErrorState(e)
            }
        }
    }

    private suspend fun readChapter(chapterInfo: ReadPageChapterInfo, pageIndex: Int, startChapterIndex: Int): ChapterContent {
        val bookId = chapterInfo.bookId
        val chapterId = chapterInfo.chapter.id
        // What the chapter's end shows (recommendations, offers), from the server.
        val push = repository.getChapterEndPushPage(bookId, chapterId, startChapterIndex, chapterInfo.chapterIndex)
        if (push is RequestResult.Success) chapterInfo.chapterEndPushPage = push.value
        val file = File(BookChapterManager.getBookDownloadDir() + "/" + bookId + "/" + chapterId + ".txt")
        if (chapterInfo.isFree && file.exists()) {
            return ChapterContent(chapterInfo, readText(file.path), false, pageIndex)
        }
        val preview = repository.fetchChapterPreviewContentFromNetwork(bookId, chapterId)
        if (preview is RequestResult.Error) throw preview.exception
        var page = (preview as RequestResult.Success).value ?: ChapterPreviewPage()
        if (page.downloadUrl.isBlank() && isAutoBuy(page) && !BookChapterManager.isManualBuyBook(bookId)) {
            val bought = repository.buyOneChapter(bookId, chapterId)
            if (bought is RequestResult.Success && bought.statusCode == 10000 && bought.value != null) {
                page = bought.value
                BookChapterManager.addPurchasedChapter(bookId, LocalPurchasedChapterInfo(chapterId, LocalPurchasedChapterInfo.TYPE_NORMAL, true))
            }
        }
        chapterInfo.previewPage = page
        if (page.downloadUrl.isBlank()) {
            return ChapterContent(chapterInfo, page.previewInfo.previewContent, true, pageIndex)
        }
        // The chapter's zip is downloaded and unpacked to its text file.
        val txt = repository.downloadChapterFile(bookId, chapterId, page.downloadUrl)
        if (txt is RequestResult.Error) throw txt.exception
        return ChapterContent(chapterInfo, readText((txt as RequestResult.Success).value ?: ""), false, pageIndex)
    }

    private fun readText(path: String): String = BookChapterManager.toTraditionalIfNeeded(BookChapterManager.readFileText(path))

    /** Auto-buy of the next chapters, as the preview reports it for its UI type. */
    private fun isAutoBuy(page: ChapterPreviewPage): Boolean =
        if (page.uiType == 1) page.halfScreenItem?.autoSubscribeNext?.status == 1 else page.autoBulkBuyStatus == 1

    /** Buys a chapter with coins; too few coins asks for a recharge. */
    fun buyChapter(bookId: String, chapterId: String, useCoupon: Boolean = true) {
        launch {
            val result = repository.buyOneChapter(bookId, chapterId, unlockChapterTryToUseCoupon = useCoupon)
            when {
                result is RequestResult.Success && result.statusCode == 10011 -> needRechargeEvent.postValue(chapterId)
                result is RequestResult.Success -> {
                    BookChapterManager.addPurchasedChapter(bookId, LocalPurchasedChapterInfo(chapterId, LocalPurchasedChapterInfo.TYPE_NORMAL, true))
                    BookChapterManager.clearChapterPreviewCacheAsync(bookId)
                    chapterUnlockedEvent.postValue(chapterId)
                }
                result is RequestResult.Error -> messageEvent.postValue(result.exception.message ?: "")
            }
        }
    }

    /** Buys the chapters from chapterId to endChapterId after the user confirmed. */
    fun buyBulk(bookId: String, chapterId: String, endChapterId: String) {
        launch {
            when (val result = repository.bulkBuyAfterConfirmed(bookId, chapterId, endChapterId)) {
                is RequestResult.Success -> chapterUnlockedEvent.postValue(chapterId)
                is RequestResult.Error -> if ((result.exception as? CDHttpException)?.errorCode == 10011) {
                    needRechargeEvent.postValue(chapterId)
                } else {
                    messageEvent.postValue(result.exception.message ?: "")
                }
            }
        }
    }

    /** Auto-buy of the next chapters on or off; off marks the book as bought by hand. */
    fun updateAutoBulkBuyStatus(bookId: String, enabled: Boolean) {
        BookChapterManager.setManualBuyBook(bookId, !enabled)
        launch {
            val result = repository.updateAutoBulkBuyStatus(bookId, enabled)
            if (result is RequestResult.Error) messageEvent.postValue(result.exception.message ?: "")
        }
    }

    /** Keeps where the book was left: the read record, the recent-read info and the server's history. */
    fun saveReadRecord(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo, pageIndex: Int) {
        val chapter = chapterInfo.chapter
        // In the order made, and kept when the reader closes (the last one is made on leaving).
        val previous = saveJob
        saveJob = CoroutineUtil.getGlobalIOCoroutineScope().launch {
            previous?.join()
            ReadBookDataManager.updateReadRecord(
                bookInfo.id, bookInfo.name, chapterInfo.chapterIndex, pageIndex, chapter.id, chapter.chapterName
            )
            ReadBookDataManager.saveRecentReadInfo(
                LocalRecentReadInfo(bookInfo.id, bookInfo.name, "", chapterInfo.chapterIndex, chapter.chapterName, pageIndex)
            )
        }
        ReadBizReportManager.reportReadingRecord(bookInfo.id, chapter.id)
    }

    /** Leaving the book: the shelf is listed again in the order of reading. */
    fun onLeaveBook(bookId: String) {
        // The reader is closing, so this outlives its scope.
        CoroutineUtil.getGlobalIOCoroutineScope().launch { AppBizDataManager.updateBookshelfOrderWithReadRecord(bookId) }
    }

    /** Reports the time spent reading the book, in milliseconds, per chapter too. */
    fun reportReadingTime(bookId: String, timeInMillis: Long, chapterTimes: Map<String, Long>) {
        ReadBizReportManager.reportBookReadingTime(bookId, timeInMillis, chapterTimes, "", false)
    }

    /** Claims the points of a reading-time task. */
    fun submitTask(taskId: Int) {
        launch {
            val result = ActivitiesRepository().receiveTaskPointReward(taskId)
            if (result is RequestResult.Success) result.value?.let { taskRewardEvent.postValue(it) }
        }
    }
}
