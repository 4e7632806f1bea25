package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.LocalBookstoreTypeRefreshData
import com.tormelin.ereader.model.LocalEndBookRecommendChapterParseResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import java.util.concurrent.ConcurrentHashMap
import state.ResourceState

/**
 * The end-of-book page: its feed of recommended books (the end-chapter list of the book's channel),
 * the rows' "change books", which books have a read record, and opening a book in the reader.
 */
class EndBookRecommendViewModel : BaseViewModel() {

    private val repository by lazy { BookstoreRepository() }

    private val bookRepository by lazy { BookRepository() }

    private val readRecordMap = ConcurrentHashMap<String, Boolean>()

    val pageState by lazy { MutableUnPeekLiveData<ResourceState<BookstoreChannelPage>>() }

    val bookstoreTypeRefreshEvent by lazy { MutableUnPeekLiveData<LocalBookstoreTypeRefreshData>() }

    /** A book's read record changed (its id). */
    val bookChangedEvent by lazy { MutableUnPeekLiveData<String>() }

    val openReadEvent by lazy { MutableUnPeekLiveData<ReadIntentionData?>() }

    /** A chapter of a recommended book, read for its row. */
    val chapterParsedEvent by lazy { MutableUnPeekLiveData<LocalEndBookRecommendChapterParseResult>() }

    /** Loads which books have a read record. */
    fun loadInitial() {
        launchOnIO {
            ReadBookDataManager.getAllReadRecordFromDB().forEach { readRecordMap[it.bookId] = true }
        }
    }

    fun isReadRecord(bookId: String): Boolean = readRecordMap[bookId] ?: false

    fun onReadRecordUpdated(bookId: String) {
        launchOnIO {
            readRecordMap[bookId] = ReadBookDataManager.getReadRecordFromDB(bookId) != null
            bookChangedEvent.postValue(bookId)
        }
    }

    /** A page of the feed, from the list's index, skip and skipBooks on (reset: a pull to refresh). */
    fun requestBookstorePage(
        extData: String,
        bookId: String,
        channelId: Int,
        schemeId: Int,
        lastListIndex: Int,
        reset: Boolean = false,
        skip: Int = 0,
        skipBooks: Int = 0,
    ) {
        launchOnIO {
            when (val result = repository.getEndChannelDetails(extData, bookId, channelId, schemeId, lastListIndex, skip, skipBooks)) {
                is RequestResult.Success -> {
                    result.value?.bookList?.forEach { item -> item.books.forEach { book -> book.parsedSendId() } }
                    pageState.postValue(ResourceState.Success(result.value))
                }
                is RequestResult.Error -> pageState.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    /** Other books for a row ("change books"): its list id, index, books skipped, count and type. */
    fun onSkipBooks(
        extData: String,
        channelId: Int,
        schemeId: Int,
        listId: Int,
        index: Int,
        skipBooks: Int,
        take: Int,
        itemType: Int,
    ) {
        launchOnIO {
            val result = repository.getBookstoreTypeItemRefresh(extData, channelId, schemeId, listId, index, skipBooks, take, 0)
            if (result is RequestResult.Success) {
                val page = result.value ?: return@launchOnIO
                val item = page.item ?: return@launchOnIO
                item.books.forEach { it.parsedSendId() }
                bookstoreTypeRefreshEvent.postValue(
                    LocalBookstoreTypeRefreshData(index, itemType, page.skipBooks, item.header, item.books, item.tagList, item.banner)
                )
            }
        }
    }

    /** The first chapter of the book a row shows now, read for its preview. */
    fun onStartReading(bookId: String, firstChapterUrl: String) {
        if (bookId.isBlank() || firstChapterUrl.isBlank()) return
        launchOnIO {
            val chapterId = firstChapterUrl.substringAfterLast('/').substringBefore('.')
            val result = bookRepository.downloadChapterFile(bookId, chapterId, firstChapterUrl)
            if (result is RequestResult.Success) {
                val content = BookChapterManager.readFileText(result.value ?: return@launchOnIO)
                chapterParsedEvent.postValue(LocalEndBookRecommendChapterParseResult(bookId, content))
            }
        }
    }

    /** Opens the book where it was left (else at its start). */
    fun openRead(bookId: String, bookName: String) {
        launchOnIO {
            val record = ReadBookDataManager.getReadRecordFromDB(bookId)
            openReadEvent.postValue(
                if (record != null) {
                    ReadIntentionData(bookId, record.chapterId, record.chapterIndex, record.chapterPageIndex, bookName)
                } else {
                    ReadIntentionData(bookId, "", 0, 0, bookName)
                }
            )
        }
    }
}
