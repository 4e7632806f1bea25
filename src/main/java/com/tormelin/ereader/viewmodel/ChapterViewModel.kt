/*
 * Every page request goes through requestPage, which sets Loading, numbers the request and drops
 * any response that is no longer the newest. It then records the server's page index and page
 * count, which previousPage and nextPage use as their bounds. Purchases arrive two ways:
 * loadChapters posts the device registry at once, while refresh and a successful buy fetch them
 * from the server, store them back into the registry and post them. loadState, purchasedChapters,
 * readIntention and nightMode are set with setValue, so the calls that set them belong on the main
 * thread.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.Pagination
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.BookRepository
import java.io.File
import state.ResourceState

/**
 * A book's catalog, [PAGE_SIZE] chapters a page. The read chapter is a catalog index (0-based);
 * pages are 1-based. Purchases come from BookChapterManager's registry first, then from the
 * server.
 */
class ChapterViewModel(
    private val bookId: String,
    private val bookName: String,
    private val bookAuthor: String,
    private val coverUrl: String,
) : BaseViewModel() {

    private val repository by lazy { BookRepository() }

    val loadState = MutableUnPeekLiveData<ResourceState<ChapterListPage>>()
    val pagination = MutableUnPeekLiveData<Pagination?>()
    val chapters = MutableUnPeekLiveData<ArrayList<Chapter>?>()
    val purchasedChapters = MutableUnPeekLiveData<ArrayList<LocalPurchasedChapterInfo>?>()
    val purchasedChapterInfos = MutableUnPeekLiveData<ArrayList<LocalPurchasedChapterInfo>?>()
    val readIntention = MutableUnPeekLiveData<ReadIntentionData?>()
    val buyResult = MutableUnPeekLiveData<ResourceState<FullBook>?>()
    val nightMode = MutableUnPeekLiveData<Boolean>()

    /**
     * readChapterIndex is never negative. pageIndex and pageNum start at 1, so previousPage and
     * nextPage do nothing before the first page arrives.
     */
    private var readChapterIndex = 0
    private var pageIndex = 1
    private var pageNum = 1
    /**
     * This is volatile because the counter is bumped on the caller's thread and compared on the IO
     * coroutine.
     */
    @Volatile
    private var pageRequest = 0

    fun setReadChapterPosition(index: Int) {
        readChapterIndex = maxOf(0, index)
    }

    fun getReadChapterPosition(): Int = readChapterIndex

    /** The page that holds the read chapter. */
    fun getTailOffset(): Int = readChapterIndex / PAGE_SIZE + 1

    /** The purchases known on this device. */
    fun loadChapters() {
        purchasedChapters.setValue(BookChapterManager.getPurchasedChapters(bookId))
    }

    /** The page that holds the read chapter, and the purchases from the server. */
    fun loadPage() {
        // The page request and the purchase fetch run in separate coroutines. For example, read
        // chapter index 120 gives page 120 / 50 + 1 = 3, while index 49 is still page 1 and index
        // 50 starts page 2.
        requestPage(getTailOffset())
        refresh()
    }

    fun onPageSelected(page: Int) = requestPage(page)

    fun previousPage() {
        if (pageIndex > 1) requestPage(pageIndex - 1)
    }

    fun nextPage() {
        if (pageIndex < pageNum) requestPage(pageIndex + 1)
    }

    fun onChapterSelected(index: Int) {
        // Only the catalog index is set; the chapter id and page come from ReadIntentionData's
        // defaults.
        readIntention.setValue(ReadIntentionData(bookId = bookId, bookName = bookName, chapterIndex = index))
    }

    /** Buys the whole book; a success records every chapter as bought. */
    fun buyChapter(fullBook: FullBook) {
        launchOnIO {
            when (val result = repository.buyFullBook(fullBook.bookId)) {
                is RequestResult.Success -> {
                    buyResult.postValue(ResourceState.Success(fullBook, result.description))
                    // Runs on the same coroutine after the success post, so the purchase list
                    // follows the buy result.
                    refreshPurchased()
                }
                is RequestResult.Error -> buyResult.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    fun reload() {
        loadChapters()
        requestPage(pageIndex)
        refresh()
    }

    /** Fetches the purchases again, e.g. after the reader bought chapters. */
    fun refresh() {
        // Night mode is read fresh on every refresh, so the catalog follows the reader's current
        // setting.
        nightMode.setValue(ReadBookControl.getInstance().isNight)
        launchOnIO { refreshPurchased() }
    }

    private suspend fun refreshPurchased() {
        val result = repository.fetchPurchasedChapterInfoFromNetwork(bookId)
        if (result is RequestResult.Success) {
            val list = result.value ?: ArrayList()
            // The server list replaces the registry entry before it is posted, so a later
            // loadChapters returns it.
            BookChapterManager.setPurchasedChapters(bookId, list)
            purchasedChapterInfos.postValue(list)
        }
    }

    private fun requestPage(page: Int) {
        loadState.setValue(ResourceState.Loading())
        // Each call takes a new number. A response whose number is no longer the latest is
        // dropped, so after a quick run of page taps only the last page is shown.
        val request = ++pageRequest
        launchOnIO {
            val result = repository.fetchChapterListPageFromNetwork(bookId, page, PAGE_SIZE)
            if (request != pageRequest) return@launchOnIO
            when (result) {
                is RequestResult.Success -> {
                    val listPage = result.value ?: ChapterListPage()
                    val downloadDir = BookChapterManager.getBookDownloadDir() + "/" + bookId
                    // Marks each chapter whose text file, named by its chapter id, already exists
                    // in the book's download folder.
                    listPage.chapterList.forEach { it.isFileExist = File(downloadDir, it.id + ".txt").exists() }
                    // The page the server returns, not the one asked for, becomes pageIndex.
                    pageIndex = listPage.pagination.pageIndex
                    pageNum = listPage.pagination.pageNum
                    loadState.postValue(ResourceState.Success(listPage, result.description))
                    pagination.postValue(listPage.pagination)
                    chapters.postValue(listPage.chapterList)
                }
                is RequestResult.Error -> loadState.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 50
    }
}
