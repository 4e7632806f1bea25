/*
 * Holds one shared repository for the user's shelf, and each call wraps an api request in
 * ReaderHttpRequest.httpExecute and returns its RequestResult unchanged. Only getBookshelfList has
 * side effects: on success it writes the book list to AppBizDataManager's cache, posts it to
 * bookshelfBooks and posts the ad settings to adConfigObservable. Adding and deleting a book each
 * fetch the shelf again on success and only then post their bus event. A refetch has therefore
 * finished, and its list has been posted, before listeners hear of the change.
 */
package com.tormelin.ereader.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.BookshelfApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfBottomRecommendPage
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 书架数据: the user's shelf on the server (c3/v1/bookshelf/...), its books kept in memory and in
 * AppBizDataManager's cache. Added and deleted books are posted as "bookshelfAddBook" /
 * "bookshelfRemoveBook" with their id.
 */
class BookshelfRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first callers of getInstance get the same instance, and
         * the private constructor makes this the only way to get one.
         */
        private val repository: BookshelfRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BookshelfRepository() }

        fun getInstance(): BookshelfRepository = repository
    }

    /**
     * Built once, on first use, from CDHttpRequest; SYNCHRONIZED guards concurrent first calls.
     */
    private val mBookshelfApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(BookshelfApi::class.java)
    }

    /**
     * Written only with postValue, so suspend calls may update it from any thread; observers get
     * the newest value on the main thread.
     */
    private val mBookshelfBooks = MutableLiveData<ArrayList<BookshelfBook>>()

    /** 书架书籍 (the last list the server gave) */
    val bookshelfBooks: LiveData<ArrayList<BookshelfBook>> = mBookshelfBooks

    /** 书架广告配置 */
    val adConfigObservable = MutableUnPeekLiveData<BookshelfAdConfig>()

    /**
     * 获取书架列表; a success updates the books, the ad settings and the cached shelf.
     */
    suspend fun getBookshelfList(): RequestResult<BookshelfPage> {
        val result = ReaderHttpRequest.httpExecute {
            mBookshelfApiService.getBookShelf(CDHttpRequest.createRequestBody())
        }
        if (result is RequestResult.Success) {
            // A success with no body falls back to a default BookshelfPage, so the cache and
            // observers still receive a value instead of keeping the old shelf.
            val page = result.value ?: BookshelfPage()
            AppBizDataManager.saveBookshelfToCache(page.bookList)
            mBookshelfBooks.postValue(page.bookList)
            adConfigObservable.postValue(page.adConfig)
        }
        return result
    }

    /**
     * This call and the next two only pass the server's answer through; nothing is cached or
     * posted.
     */
    suspend fun getTopRecommendPage(): RequestResult<BookshelfTopRecommendPage> {
        return ReaderHttpRequest.httpExecute {
            mBookshelfApiService.getBookShelfTopImg(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getWatchAdTaskPage(): RequestResult<BookshelfWatchAdTaskPage> {
        return ReaderHttpRequest.httpExecute {
            mBookshelfApiService.getActivityInfo(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getBottomRecommendPage(): RequestResult<BookshelfBottomRecommendPage> {
        return ReaderHttpRequest.httpExecute {
            mBookshelfApiService.getYouMayLikeBookList(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * 加入书架 (at the given chapter), then the shelf is fetched again.
     */
    suspend fun addBookshelfBook(bookId: String?, chapterId: String?): RequestResult<Any> {
        val result = ReaderHttpRequest.httpExecute {
            // Null ids are sent as empty strings rather than left out of the body.
            mBookshelfApiService.addBook(
                CDHttpRequest.createRequestBody(hashMapOf("bookId" to (bookId ?: ""), "chapterId" to (chapterId ?: "")))
            )
        }
        if (result is RequestResult.Success) {
            // The refetch's result is ignored: if it fails, the add still returns success and the
            // event is still posted.
            getBookshelfList()
            LiveEventBus.get<String>("bookshelfAddBook").post(bookId ?: "")
        }
        return result
    }

    /**
     * 删除书架书籍, then the shelf is fetched again.
     */
    suspend fun deleteBook(bookId: String): RequestResult<Any> {
        val result = ReaderHttpRequest.httpExecute {
            mBookshelfApiService.deleteBook(CDHttpRequest.createRequestBody(hashMapOf("bookId" to bookId)))
        }
        if (result is RequestResult.Success) {
            // Same order as adding: refetch first, then the event, whatever the refetch returns.
            getBookshelfList()
            LiveEventBus.get<String>("bookshelfRemoveBook").post(bookId)
        }
        return result
    }
}
