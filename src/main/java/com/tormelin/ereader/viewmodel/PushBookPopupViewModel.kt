/*
 * A view model that fetches data for the pushed-book popup on an IO coroutine and posts each
 * result to an observable the UI watches. Page loads and popup changes go through BookRepository,
 * and its RequestResult is mapped onto those observables. Chapter content is read from a local
 * text file; when that file is missing, a zip is downloaded and extracted first. A set of book ids
 * guarded by the instance lock keeps two calls for the same book from downloading at once.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.model.ChangePushBookPopupResult
import com.tormelin.ereader.model.LocalPushBookPopupChapterParseResult
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository

import java.io.File
import java.util.ArrayList

class PushBookPopupViewModel : BaseViewModel() {

    private val repository: BookRepository by lazy {
        BookRepository()
    }

    val pushBookPopupPageObservable: MutableUnPeekLiveData<ResourceState<PushBookPopupPage?>> by lazy {
        MutableUnPeekLiveData()
    }

    val changePushBookPopupResultObservable: MutableUnPeekLiveData<ChangePushBookPopupResult> by lazy {
        MutableUnPeekLiveData()
    }

    // Book ids whose chapter file is currently being downloaded
    private val activeBookIds = ArrayList<String>()

    val parseChapterContentObservable: MutableUnPeekLiveData<LocalPushBookPopupChapterParseResult> by lazy {
        MutableUnPeekLiveData()
    }

    /**
     * Removes the id under the same lock that tryAcquireBookId uses, so a later call for that book
     * may download again.
     */
    private fun releaseBookId(bookId: String) {
        synchronized(this) {
            activeBookIds.remove(bookId)
        }
    }

    /**
     * The check and the add happen in one synchronized block, so only one caller gets true for a
     * given id until it is released.
     */
    private fun tryAcquireBookId(bookId: String): Boolean {
        synchronized(this) {
            if (!activeBookIds.contains(bookId)) {
                activeBookIds.add(bookId)
                return true
            }
            return false
        }
    }

    /**
     * Posts Success with the page, which may be null, or ErrorState carrying the request's
     * exception.
     */
    fun getPushBookPopupPage(type: Int, bookId: String, chapterId: String) {
        launchOnIO {
            when (val result = repository.getPushBookPopupPage(type, bookId, chapterId)) {
                is RequestResult.Success -> {
                    pushBookPopupPageObservable.postValue(ResourceState.Success(result.value))
                }

                is RequestResult.Error -> {
                    pushBookPopupPageObservable.postValue(ResourceState.ErrorState(result.exception))
                }
            }
        }
    }

    /**
     * Posts a result with empty content when an argument is blank or when no text file exists
     * after the download attempt.
     */
    fun getChapterContent(bookId: String?, downloadUrl: String?) {
        launchOnIO {
            // Invalid input still posts a result so observers are not left waiting; the result is
            // keyed by the book id, or by an empty string when the id is null.
            if (bookId == null || bookId.isBlank() || downloadUrl.isNullOrBlank()) {
                parseChapterContentObservable.postValue(
                    LocalPushBookPopupChapterParseResult(
                        bookId.orEmpty(),
                        ""
                    )
                )
                return@launchOnIO
            }
            var content = ""
            val baseDirPath = CDConfigs.getBaseDirPath()
            val userDir = "$baseDirPath/cdUserBiz"
            val downloadDirPath = "$userDir/bookD/pushBookPopupDownload"
            // The file name is the MD5 of the URL, falling back to the book id when hashing yields
            // blank, so each URL gets its own cached file.
            val md5OrName = CipherUtil.md5(downloadUrl).takeUnless { it.isNullOrBlank() } ?: bookId
            val readFile = File("$downloadDirPath/$md5OrName.txt")
            if (!readFile.exists()) {
                val zipPath = "$downloadDirPath/$md5OrName.zip"
                // If another call already holds this id, this one skips the download and goes
                // straight to the existence check below.
                val acquired = tryAcquireBookId(bookId)
                try {
                    if (acquired) {
                        val ret =
                            ReaderHttpRequest.downloadFileSafe(downloadUrl, zipPath, false)
                        if (ret) {
                            val gifFilePath = BookChapterManager.extractGif(zipPath, md5OrName)
                            // A blank path from extractGif counts as failure, so the downloaded
                            // zip is removed.
                            if (gifFilePath.isNullOrBlank()) {
                                File(zipPath).delete()
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // Any failure deletes the partial zip; runCatching keeps a delete error from
                    // escaping the catch block.
                    runCatching { File(zipPath).delete() }
                } finally {
                    // The id is released only by the call that acquired it, so this never frees an
                    // id held by another caller.
                    if (acquired) {
                        releaseBookId(bookId)
                    }
                }
            }
            // Checked again because the download may have just created the file; otherwise content
            // stays empty.
            if (readFile.exists()) {
                content = BookChapterManager.readFileText(readFile.absolutePath)
            }
            parseChapterContentObservable.postValue(LocalPushBookPopupChapterParseResult(bookId, content))
        }
    }

    fun changePushBookPopup(
        channelId: Int,
        schemeId: Int,
        listId: Int,
        bookId: String,
        chapterId: String,
        currentIndex: Int
    ) {
        launchOnIO {
            when (val result = repository.changePushBookPopup(
                channelId,
                schemeId,
                listId,
                bookId,
                chapterId,
                currentIndex
            )) {
                is RequestResult.Success -> {
                    // A success whose value is null posts nothing.
                    result.value?.let { changePushBookPopupResultObservable.postValue(it) }
                }
                is RequestResult.Error -> {
                }
            }
        }
    }

}
