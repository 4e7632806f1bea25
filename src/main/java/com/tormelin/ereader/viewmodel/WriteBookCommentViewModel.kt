/*
 * Sends a review's text and star rating through CommentRepository on IO and posts Success or
 * ErrorState, which the screen reads through commentResult.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.CommentRepository
import state.ResourceState

/**
 * Sends a book review with its star rating.
 */
class WriteBookCommentViewModel : BaseViewModel() {

    private val repository by lazy { CommentRepository() }
    private val result = MutableUnPeekLiveData<ResourceState<Any?>>()

    fun commentResult(): LiveData<ResourceState<Any?>> = result

    /**
     * Posts no Loading state and checks neither content nor rating before sending them.
     */
    fun writeComment(bookId: String, content: String, rating: Float) {
        launchOnIO {
            when (val r = repository.commitBookComment(bookId, content, rating)) {
                is RequestResult.Success -> result.postValue(ResourceState.Success(r.value, r.description))
                is RequestResult.Error -> result.postValue(ResourceState.ErrorState(r.exception))
            }
        }
    }
}
