/*
 * Deletes a reading-history entry by posting the book id and type to removeReadHistory, run
 * through ReaderHttpRequest.httpExecute so the caller gets a RequestResult with no payload.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import kotlinx.coroutines.CoroutineScope

/**
 * 删除阅读历史
 */
internal class RemoveReadHistoryRequest(
    private val bookId: String,
    private val type: Int,
    private val repository: UserRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): RequestResult<Unit> {
        // The book id and type are sent under these exact keys.
        val params = hashMapOf<String, Any>(
            "bookId" to bookId,
            "type" to type
        )
        return ReaderHttpRequest.httpExecute {
            repository.mUserApiService.removeReadHistory(CDHttpRequest.createRequestBody(params))
        }
    }
}
