/*
 * Each request method starts one coroutine on the IO dispatcher through launchOnIO, calls a
 * repository or a local data manager, and posts the outcome to one observable. Nothing is returned
 * to the caller, so the page has to observe before it calls. Network results are wrapped as
 * ResourceState Success or ErrorState, while local lookups are posted as plain model objects. The
 * only state is the two lazily built repositories and the observables, so the methods can be
 * called in any order and more than once.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookReportPage
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalBookDetailChapterParseResult
import com.tormelin.ereader.model.LocalBookDetailRefreshPageResult
import com.tormelin.ereader.model.LocalBookDetailReportCommentResult
import com.tormelin.ereader.model.LocalBookDetailSupportCommentResult
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.LocalReportCommentResult
import com.tormelin.ereader.model.LocalSupportCommentResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.util.AppBizUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import state.ResourceState

/**
 * Book detail page: the page itself, shelf and read status, reading, full-book and chapter buying,
 * the book's report reasons, comment likes and reports, recommendation refresh and the first
 * chapter's text. The observables keep the names the detail page reads them by.
 */
class BookDetailViewModel : BaseViewModel() {

    /**
     * Both are created on first use. Bookshelf calls go through BookshelfRepository's shared
     * instance instead.
     */
    private val repository by lazy { BookRepository() }
    private val commentRepository by lazy { CommentRepository() }

    /** the loaded detail page */
    val appRatingPageObservable = MutableUnPeekLiveData<ResourceState<BookDetailPage>>()

    /** shelf and read-record status of one book */
    val userObservable = MutableUnPeekLiveData<LocalBookStatus>()

    val bookshelfObservable = MutableUnPeekLiveData<List<BookshelfBook>>()

    /** the id of a book just added to the shelf */
    val addedToBookshelfObservable = MutableUnPeekLiveData<String>()

    /** where the reader opens */
    val readIntentionObservable = MutableUnPeekLiveData<ReadIntentionData?>()

    /** the result of buying the whole book */
    val buyFullBookObservable = MutableUnPeekLiveData<ResourceState<FullBook>>()

    /** the chapter a bulk buy starts from */
    val bulkBuyChapterObservable = MutableUnPeekLiveData<String?>()

    /** the result of reporting a comment */
    val reportCommentResultObservable = MutableUnPeekLiveData<LocalBookDetailReportCommentResult>()

    /** the result of liking a comment */
    val supportCommentResultObservable = MutableUnPeekLiveData<LocalBookDetailSupportCommentResult>()

    /**
     * These are kept private behind the accessor methods below, so the page can observe them but
     * cannot post to them.
     */
    private val showPopup = MutableUnPeekLiveData<Boolean>()
    private val reportPage = MutableUnPeekLiveData<ResourceState<BookReportPage>>()
    private val chapterParse = MutableUnPeekLiveData<LocalBookDetailChapterParseResult>()
    private val refreshPage = MutableUnPeekLiveData<LocalBookDetailRefreshPageResult>()

    fun showPopupObservable(): LiveData<Boolean> = showPopup

    fun reportPageObservable(): LiveData<ResourceState<BookReportPage>> = reportPage

    fun chapterParseObservable(): LiveData<LocalBookDetailChapterParseResult> = chapterParse

    fun refreshPageObservable(): LiveData<LocalBookDetailRefreshPageResult> = refreshPage

    /**
     * A blank id returns before any request, so nothing is posted for it.
     */
    fun requestPage(bookId: String) {
        if (bookId.isBlank()) return
        launchOnIO {
            when (val result = repository.getBookDetail(bookId)) {
                is RequestResult.Success -> appRatingPageObservable.postValue(ResourceState.Success(result.value, result.description))
                is RequestResult.Error -> appRatingPageObservable.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    fun refreshBook(bookId: String) {
        if (bookId.isBlank()) return
        launchOnIO {
            // Whether a read record exists is decided only by whether the database returns one for
            // the id. The shelf flag is looked up separately.
            val hasReadRecord = ReadBookDataManager.getReadRecordFromDB(bookId) != null
            userObservable.postValue(LocalBookStatus(bookId, AppBizDataManager.isOnBookshelf(bookId), hasReadRecord))
        }
    }

    /**
     * Loads the list of reasons a book can be reported for and posts it to reportPage. It sends no
     * report itself.
     */
    fun reportBook(bookId: String) {
        launchOnIO {
            when (val result = repository.getBookReportReasonList(bookId)) {
                is RequestResult.Success -> reportPage.postValue(ResourceState.Success(result.value, result.description))
                is RequestResult.Error -> reportPage.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    /**
     * No request is made here. The chapter id is only posted for the page to start the bulk buy
     * from, and a blank book id posts nothing.
     */
    fun buyChapter(bookId: String, chapterId: String) {
        if (bookId.isNotBlank()) bulkBuyChapterObservable.postValue(chapterId)
    }

    /**
     * The posted success carries the FullBook passed in rather than a server value, so the page
     * gets back the same book it asked to buy.
     */
    fun buyFullBook(fullBook: FullBook) {
        launchOnIO {
            when (val result = repository.buyFullBook(fullBook.bookId)) {
                is RequestResult.Success -> buyFullBookObservable.postValue(ResourceState.Success(fullBook, result.description))
                is RequestResult.Error -> buyFullBookObservable.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    /**
     * Without a read record, the reader opens at chapter index 0 and page 0 with an empty chapter
     * id. With a record, it opens at the recorded chapter and page.
     */
    fun startReadBook(bookId: String, bookName: String) {
        launchOnIO {
            val record = ReadBookDataManager.getReadRecordFromDB(bookId)
            readIntentionObservable.postValue(
                ReadIntentionData(bookId, record?.chapterId ?: "", record?.chapterIndex ?: 0, record?.chapterPageIndex ?: 0, bookName)
            )
        }
    }

    fun startRead(channelId: Int, schemeId: Int, volumeId: Int, bookId: String, status: Int, chapterId: Int) {
        // No coroutine runs here. The intention is posted at once with the chapter id turned into
        // a string, and ReadIntentionData's defaults fill the other fields.
        readIntentionObservable.postValue(ReadIntentionData(bookId = bookId, chapterId = chapterId.toString()))
    }

    fun addToBookshelf(bookId: String, chapterId: String) {
        launchOnIO {
            // Only a success shows the toast and posts the id. A failed add posts nothing, so the
            // page gets no event for it.
            if (BookshelfRepository.getInstance().addBookshelfBook(bookId, chapterId) is RequestResult.Success) {
                // The toast is shown on the main dispatcher because this block runs on the IO
                // dispatcher.
                withContext(Dispatchers.Main) { AppBizUtils.showAddToBookshelfToast() }
                addedToBookshelfObservable.postValue(bookId)
            }
        }
    }

    /** Likes (support = true) or unlikes a comment shown in the list at [section], row [index]. */
    fun supportComment(section: Int, commentId: String, support: Boolean, index: Int) {
        launchOnIO {
            val result = commentRepository.commitSupport(commentId, support)
            val success = result is RequestResult.Success
            // The message is the server's description on success and the exception's message on
            // error. It falls back to an empty string when that is null. For example, an Error
            // whose exception message is "timeout" yields "timeout".
            val message = (result as? RequestResult.Success)?.description
                ?: (result as? RequestResult.Error)?.exception?.message ?: ""
            // On success the inner result carries an empty message while the outer one still
            // carries the description. On failure, both carry the error text.
            supportCommentResultObservable.postValue(
                LocalBookDetailSupportCommentResult(
                    LocalSupportCommentResult(success, support, commentId, index, if (success) "" else message),
                    section, message
                )
            )
        }
    }

    fun reportComment(section: Int, commentId: String, index: Int) {
        launchOnIO {
            val result = commentRepository.commitReport(commentId)
            // Unlike supportComment, the inner result keeps the message on success as well as on
            // failure.
            val success = result is RequestResult.Success
            val message = (result as? RequestResult.Success)?.description
                ?: (result as? RequestResult.Error)?.exception?.message ?: ""
            reportCommentResultObservable.postValue(
                LocalBookDetailReportCommentResult(
                    LocalReportCommentResult(success, commentId, index, message), section, message
                )
            )
        }
    }

    /** Asks for the next books of the recommendation list [listId] shown at [section]. */
    fun refreshRecommend(page: BookDetailPage, section: Int, listId: Int, skipBooks: Int) {
        launchOnIO {
            // The page supplies the channel, scheme and book ids. listId and skipBooks are passed
            // through unchanged.
            val result = repository.bookDetailChangeBooks(page.channelId, page.schemeId, listId, page.content.bookId, skipBooks)
            // An error, or a success with no value, posts nothing, so the page gets no event for
            // that refresh.
            if (result is RequestResult.Success && result.value != null) {
                refreshPage.postValue(LocalBookDetailRefreshPageResult(result.value, section, result.description ?: ""))
            }
        }
    }

    /** Loads the text of the chapter at [url] for the first-chapter preview. */
    fun parseChapter(bookId: String, url: String) {
        launchOnIO {
            // The fixed chapter id "detailFirstChapter" is used for every book's preview download.
            val result = repository.downloadChapterFile(bookId, "detailFirstChapter", url)
            // A failed download posts empty text rather than nothing, so the page always gets an
            // answer for the book.
            val content = if (result is RequestResult.Success) BookChapterManager.readFileText(result.value ?: "") else ""
            chapterParse.postValue(LocalBookDetailChapterParseResult(bookId, content))
        }
    }
}
