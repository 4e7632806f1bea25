/*
 * Fetches the VIP card list through RechargeApi, sending the referer and, when they are given, the
 * page source and book id in the request body; the outcome comes back as a RequestResult.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.http.HttpRequest
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RechargeVipsCardItemListPage

internal suspend fun rechargeVipsCardItemListRequest(
    referer: String?,
    pageSource: String?,
    bookId: String?
): RequestResult<RechargeVipsCardItemListPage> {
    val params = HashMap<String, Any?>()
    params["referer"] = referer
    // The page source is left out when null or "", while whitespace-only text is still sent.
    if (!pageSource.isNullOrEmpty()) {
        params["pageSource"] = pageSource
    }
    if (!bookId.isNullOrBlank()) {
        params["bookId"] = bookId
    }
    // The body is built inside the block from the map filled above, and the API call's result is
    // what httpExecute returns.
    return ReaderHttpRequest.httpExecute {
        val client: HttpRequest = CDHttpRequest
        val api = client.getApiService(RechargeApi::class.java)
        val body = client.createRequestBody(params)
        api.getVipsCardList(body)
    }
}
