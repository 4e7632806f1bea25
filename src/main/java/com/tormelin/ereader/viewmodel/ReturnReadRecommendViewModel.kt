/*
 * Loads the books recommended to a reader leaving a book and reports which of them were shown.
 * loadData sets Loading, runs the request through ReaderHttpRequest.httpExecute on IO and posts
 * Success or ErrorState to rewardState. reportExposure maps visible positions onto the book list
 * and sends one batched exposure event.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReturnReadRecommendBook
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.ReturnReadRecommendPageRequest
import state.ResourceState

/**
 * The books recommended to a reader leaving a book (serial is the book left), and their
 * exposure reports.
 */
class ReturnReadRecommendViewModel : BaseViewModel() {

    val rewardState = MutableLiveData<ResourceState<ReturnReadRecommendPage>>()

    fun loadData(serial: String, source: String) {
        rewardState.value = ResourceState.Loading()
        launchOnIO {
            // The server keys are capitalised as shown; serial goes in as BookId.
            val params = hashMapOf<String, Any>("BookId" to serial, "Source" to source)
            when (val result = ReaderHttpRequest.httpExecute { ReturnReadRecommendPageRequest(BookRepository(), params)() }) {
                is RequestResult.Success -> rewardState.postValue(ResourceState.Success(result.value, result.description))
                is RequestResult.Error -> rewardState.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    fun reportExposure(showType: Int, books: List<ReturnReadRecommendBook>, positions: List<Int?>?) {
        // A null positions list reports nothing. Null entries and indexes outside books are
        // dropped, so books of size 3 with positions [0, null, 5, 2] gives books 0 and 2.
        val exposed = positions?.mapNotNull { it?.let(books::getOrNull) } ?: return
        if (exposed.isEmpty()) return
        // One event carries one map per shown book, each with its bookid and the style showType.
        SensorsDataHelper.reportCDExposureWithMapList(50010501L, ArrayList(exposed.map {
            hashMapOf<String, Any>("bookid" to it.bookId, "style" to showType)
        }))
    }
}
