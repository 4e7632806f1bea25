/*
 * Three independent IO coroutines feed five private observables that the page reads through
 * accessor methods. fetchBookshelfBooks posts the whole shelf list and, for a given book, whether
 * that book is in it. addToBookshelf posts the id only on success. loadFirstChapter caches the
 * chapter as a text file named after the URL's MD5 and posts its text. The shelf list and chapter
 * text use plain MutableLiveData, while the others use MutableUnPeekLiveData.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.LocalBookDetailChapterParseResult
import com.tormelin.ereader.model.LocalBookStatus
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookshelfRepository
import java.io.File

/**
 * 书架顶部推荐页: the shelf's books (which recommended books are on it), adding a book, and the
 * first chapter of a book for its preview.
 */
class BookshelfRecommendViewModel : BaseViewModel() {

    /**
     * BookshelfRepositoryProvider is the initializer that lazy calls once, on first access.
     */
    private val repository by lazy(BookshelfRepositoryProvider)

    private val localBookStatus = MutableUnPeekLiveData<LocalBookStatus>()
    private val bookshelfBooks = MutableLiveData<List<BookshelfBook>>()
    private val bookAdded = MutableUnPeekLiveData<String>()
    private val readIntention = MutableUnPeekLiveData<ReadIntentionData?>()
    private val chapterParsed = MutableLiveData<LocalBookDetailChapterParseResult?>()

    fun localBookStatusLiveData(): LiveData<LocalBookStatus> = localBookStatus

    fun bookshelfBooksLiveData(): LiveData<List<BookshelfBook>> = bookshelfBooks

    fun bookAddedLiveData(): LiveData<String> = bookAdded

    fun readIntentionLiveData(): LiveData<ReadIntentionData?> = readIntention

    fun chapterParsedLiveData(): LiveData<LocalBookDetailChapterParseResult?> = chapterParsed

    /**
     * The shelf's books; with a book id, that book's shelf status too.
     */
    fun fetchBookshelfBooks(bookId: String) {
        launchOnIO {
            val result = repository.getBookshelfList()
            if (result is RequestResult.Success) {
                // A success with no value counts as an empty shelf, so any book id is then
                // reported as absent.
                val books = result.value?.bookList ?: arrayListOf()
                bookshelfBooks.postValue(books)
                // A blank id skips the status post, and an error skips both posts.
                if (bookId.isNotBlank()) {
                    localBookStatus.postValue(LocalBookStatus(bookId, books.any { it.bookId == bookId }))
                }
            }
        }
    }

    /** 加入书架 at the given chapter ("1" for the first). */
    fun addToBookshelf(bookId: String, chapterId: String) {
        launchOnIO {
            if (repository.addBookshelfBook(bookId, chapterId) is RequestResult.Success) {
                bookAdded.postValue(bookId)
            }
        }
    }

    /**
     * Downloads the first chapter's file (a zip, unpacked to its text) once and posts its text;
     * a failed download posts empty text.
     */
    fun loadFirstChapter(bookId: String, url: String) {
        launchOnIO {
            var content = ""
            if (url.isNotBlank()) {
                val downloadDirPath = "${CDConfigs.getBaseDirPath()}/cdUserBiz/bookD/bookshelfRecommendDownload"
                // The URL's MD5 names both the zip and the text file, so the same URL reuses its
                // cached text. If the hash is null or blank, the book id is used as the name
                // instead.
                val name = CipherUtil.md5(url).takeUnless { it.isNullOrBlank() } ?: bookId
                val readFile = File("$downloadDirPath/$name.txt")
                // An existing text file skips the download entirely. The zip is deleted whether or
                // not the download and unpacking worked.
                if (!readFile.exists()) {
                    val zipPath = "$downloadDirPath/$name.zip"
                    if (ReaderHttpRequest.downloadFileSafe(url, zipPath, false)) {
                        BookChapterManager.extractGif(zipPath, name)
                    }
                    File(zipPath).delete()
                }
                // This is checked again because unpacking may not have produced the text file; in
                // that case content stays empty.
                if (readFile.exists()) {
                    content = BookChapterManager.readFileText(readFile.absolutePath)
                }
            }
            chapterParsed.postValue(LocalBookDetailChapterParseResult(bookId, content))
        }
    }
}
