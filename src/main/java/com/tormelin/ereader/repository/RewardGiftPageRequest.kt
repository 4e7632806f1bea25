/*
 * Loads the gift reward page for one book. invoke sends only the book id, under the key bookid, as
 * the request body. ReaderHttpRequest.httpExecute runs getRewardGiftPage and wraps the
 * RewardGiftPage reply in a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RewardGiftPage
import kotlinx.coroutines.CoroutineScope

internal class RewardGiftPageRequest(
    private val bookId: String,
    private val repository: BookRepository
){
    suspend operator fun invoke(
        scope: CoroutineScope
    ): RequestResult<RewardGiftPage>{
        val businessParamMap = hashMapOf<String, Any>()
        businessParamMap["bookid"] = bookId
        return ReaderHttpRequest.httpExecute {
            repository.bookApiService.getRewardGiftPage(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }
}
