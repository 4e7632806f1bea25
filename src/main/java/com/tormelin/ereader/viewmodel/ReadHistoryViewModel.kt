/*
 * Fetches the user's read history page by page and removes history entries, running each
 * repository call on an IO coroutine and posting the outcome as a ResourceState to one of two
 * observable streams. Nothing is returned directly, so callers must observe the streams to see
 * results.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadHistoryData
import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.delay

class ReadHistoryViewModel : BaseViewModel() {
    val readHistoryResultObservable by lazy { MutableUnPeekLiveData<ResourceState<List<ReadHistoryData>>>() }
    val removeHistoryResultObserver by lazy { MutableUnPeekLiveData<ResourceState<Boolean>>() }

    private val repository by lazy { UserRepository.getInstance() }

    fun removeReadHistory(clearAll: Boolean, bookId: String) {
        launchOnIO {
            // Remove type: 2 clears the whole history, 1 removes the given book only
            val removeResponse = repository.removeReadHistory(if (clearAll) 2 else 1, bookId)
            // Only clear-all removals post to removeHistoryResultObserver, so a single-book
            // removal reports nothing to observers.
            if (clearAll) {
                if (removeResponse is RequestResult.Success) {
                    removeHistoryResultObserver.postValue(ResourceState.Success(clearAll))
                } else if (removeResponse is RequestResult.Error) {
                    removeHistoryResultObserver.postValue(ResourceState.ErrorState(removeResponse.exception))
                }
            }
        }
    }

    fun getReadHistory(targetPageIndex: Int) {
        launchOnIO {
            // The first page waits 500 ms before requesting; later pages request at once.
            if (targetPageIndex == 1) {
                delay(500)
            }
            val historyResponse = repository.getReadHistory(targetPageIndex)
            if (historyResponse is RequestResult.Success) {
                // A Success carrying a null value is posted as ErrorState(null), so observers get
                // an error with no exception.
                historyResponse.value?.let {
                    readHistoryResultObservable.postValue(ResourceState.Success(it.itemList))
                } ?: readHistoryResultObservable.postValue(ResourceState.ErrorState(null))
            } else if (historyResponse is RequestResult.Error) {
                readHistoryResultObservable.postValue(ResourceState.ErrorState(historyResponse.exception))
            }
        }
    }

}
