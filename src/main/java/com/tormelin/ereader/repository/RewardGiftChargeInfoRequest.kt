/*
 * Requests the charge details for rewarding a book with a gift. invoke puts the book id, gift id
 * and count under lowercase keys and builds a request body from them.
 * ReaderHttpRequest.httpExecute then runs the call and wraps the RewardGiftChargeInfo reply as a
 * RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RewardGiftChargeInfo
import kotlinx.coroutines.CoroutineScope

internal class RewardGiftChargeInfoRequest(
    private val bookId: String,
    private val giftId: String,
    private val num: Int,
    private val repository: BookRepository
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): RequestResult<RewardGiftChargeInfo> {
        val businessParamMap = hashMapOf<String, Any>()
        businessParamMap["bookid"] = bookId
        businessParamMap["giftid"] = giftId
        businessParamMap["num"] = num
        return ReaderHttpRequest.httpExecute {
            repository.bookApiService.getRewardGiftChargeInfo(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }
}
