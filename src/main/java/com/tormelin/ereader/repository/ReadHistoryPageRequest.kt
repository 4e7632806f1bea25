/*
 * Fetches one page of reading history by posting a page index and a fixed page size to
 * readHistory, with the call run through ReaderHttpRequest.httpExecute so the caller gets a
 * RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadHistoryPage
import kotlinx.coroutines.CoroutineScope

/**
 * 阅读历史分页请求
 */
internal class ReadHistoryPageRequest(
    private val targetPageIndex: Int,
    private val repository: UserRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): RequestResult<ReadHistoryPage> {
        val params = hashMapOf<String, Any>()
        params["pi"] = targetPageIndex
        // The page size is fixed here, so callers choose only the page index.
        params["ps"] = 20
        return ReaderHttpRequest.httpExecute {
            repository.mUserApiService.readHistory(CDHttpRequest.createRequestBody(params))
        }
    }
}
