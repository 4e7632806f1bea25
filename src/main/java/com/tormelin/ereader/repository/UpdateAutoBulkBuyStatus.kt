/*
 * Switches automatic bulk buying on or off for one book on the server. The reply is typed as Any,
 * so callers get no specific result model.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult

suspend fun BookRepository.updateAutoBulkBuyStatus(
    autoBuy: Boolean,
    bookId: String,
): RequestResult<Any> {
    // The server expects the switch as 1 (on) or 0 (off)
    val type = if (autoBuy) 1 else 0
    // StateType carries the value from above, so autoBuy = true sends StateType = 1 and false
    // sends 0.
    val paramMap = HashMap<String, Any>()
    paramMap["BookId"] = bookId
    paramMap["StateType"] = type

    return ReaderHttpRequest.httpExecute {
        bookApiService.updateAutoBulkBuyStatus(CDHttpRequest.createRequestBody(paramMap))
    }
}
