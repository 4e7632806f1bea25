/*
 * Sends a reward gift for a book, given a gift id and a count, and returns the server reply typed
 * as SendRewardGiftResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.SendRewardGiftResult

suspend fun BookRepository.rewardGiftSent(
    bookId: String,
    giftId: String,
    num: Int
): RequestResult<SendRewardGiftResult> {
    // These keys are lower-case, unlike BookId in the other calls. num goes out as an Int and is
    // not checked, so zero or negative counts reach the server.
    val paramMap = HashMap<String, Any>()
    paramMap["bookid"] = bookId
    paramMap["giftid"] = giftId
    paramMap["num"] = num
    return ReaderHttpRequest.httpExecute {
        bookApiService.rewardGiftSent(CDHttpRequest.createRequestBody(paramMap))
    }
}
