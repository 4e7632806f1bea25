/*
 * Requests the recharge recommendation shown on returning to reading for one book, posting the
 * book id to RechargeApi and returning the outcome as a RequestResult.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.http.HttpRequest
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReturnReadRechargeRecommendPage

internal suspend fun returnRechargeRecommendPageRequest(
    bookId: String?
): RequestResult<ReturnReadRechargeRecommendPage> {
    val params = HashMap<String, Any?>()
    // The key is "BookId" with a capital B, unlike "bookId" in the card-list requests, and it is
    // stored even when the id is null.
    params["BookId"] = bookId
    return ReaderHttpRequest.httpExecute {
        val client: HttpRequest = CDHttpRequest
        val api = client.getApiService(RechargeApi::class.java)
        val body = client.createRequestBody(params)
        api.chargeReturnRecommend(body)
    }
}
