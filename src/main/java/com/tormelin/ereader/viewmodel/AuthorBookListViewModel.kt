/*
 * Loads one page of an author's books through BookRepository inside launchOnIO and posts the
 * outcome to bookListResultLiveData as a ResourceState. On success, parsedSendId() is called on
 * each book before posting, so observers receive already processed entries.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AuthorBookListPage
import com.tormelin.ereader.repository.BookRepository

class AuthorBookListViewModel : BaseViewModel() {
    /**
     * Created on first use and kept for the life of this view model.
     */
    private val repository by lazy { BookRepository() }

    val bookListResultLiveData = MutableUnPeekLiveData<ResourceState<AuthorBookListPage>>()

    fun getBookList(bookId: String, authorId: String, targetPageIndex: Int) {
        launchOnIO {
            val result = repository.getAuthorBookList(bookId, authorId, targetPageIndex)
            when (result) {
                is RequestResult.Success -> {
                    // A null value or null bookList skips processing, yet Success is still posted
                    // with that null value.
                    result.value?.apply {
                        bookList?.forEach {
                            it.parsedSendId()
                        }
                    }
                    bookListResultLiveData.postValue(
                        ResourceState.Success(result.value)
                    )
                }

                is RequestResult.Error -> {
                    bookListResultLiveData.postValue(
                        ResourceState.ErrorState(result.exception)
                    )
                }
            }

        }
    }
}
