/*
 * Builds a parameter map from the referer, page source and book id, turns it into a request body
 * and fetches the sign-card list through RechargeApi, returning the outcome as a RequestResult.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.http.HttpRequest
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RechargeSignCardItemListPage

internal suspend fun rechargeSignCardItemListRequest(
    referer: String?,
    pageSource: String?,
    bookId: String?
): RequestResult<RechargeSignCardItemListPage> {
    val params = HashMap<String, Any?>()
    // The referer is stored even when null, so this key is in every request.
    params["referer"] = referer
    if (!pageSource.isNullOrEmpty()) {
        params["pageSource"] = pageSource
    }
    // A blank check here drops a bookId of only spaces, while pageSource above is kept when it is
    // only spaces.
    if (!bookId.isNullOrBlank()) {
        params["bookId"] = bookId
    }
    return ReaderHttpRequest.httpExecute {
        val client: HttpRequest = CDHttpRequest
        val api = client.getApiService(RechargeApi::class.java)
        val body = client.createRequestBody(params)
        api.getSignCardList(body)
    }
}
