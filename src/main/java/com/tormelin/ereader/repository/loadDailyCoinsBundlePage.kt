/*
 * Builds the optional parameters for the daily coins bundle page and runs the fetch through
 * ReaderHttpRequest.httpExecute, which yields a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.DailyCoinsBundlePage

suspend fun loadDailyCoinsBundlePage(
    pageSource: String?,
    bookId: String?,
): RequestResult<DailyCoinsBundlePage> {
    val businessParamMap = HashMap<String, Any>()
    if (!pageSource.isNullOrEmpty()) {
        businessParamMap["pageSource"] = pageSource
    }
    // Unlike pageSource, bookId is also skipped when it is blank, so a whitespace-only bookId is
    // never sent.
    if (!bookId.isNullOrBlank()) {
        businessParamMap["bookId"] = bookId
    }
    return ReaderHttpRequest.httpExecute {
        fetchDailyCoinsBundlePage(businessParamMap)
    }
}
