/*
 * Sends one report request on the IO coroutine and turns the repository's RequestResult into a
 * ResourceState posted to submitReportObservable, which the dialog observes to learn of success or
 * the error.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookRepository
import state.ResourceState

/**
 * Sends a report on a book: the chosen reason, the reporter's email and an optional remark.
 */
class BookDetailReportDialogViewModel : BaseViewModel() {

    private val repository by lazy { BookRepository() }

    /**
     * Posted from the background coroutine. A success carries no value, only the server's
     * description.
     */
    val submitReportObservable = MutableUnPeekLiveData<ResourceState<Unit>>()

    fun submitReport(bookId: String, reasonId: Int, email: String, remark: String) {
        launchOnIO {
            when (val result = repository.reportBook(bookId, reasonId, remark, email)) {
                is RequestResult.Success -> submitReportObservable.postValue(ResourceState.Success(Unit, result.description))
                is RequestResult.Error -> submitReportObservable.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }
}
