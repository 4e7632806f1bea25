/*
 * Fetches the fixed-price dialog info for one book, sending only its id in the request body
 * through ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.model

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.FixedPriceDialogInfo

internal suspend fun BookRepository.getFixedPriceDialogInfo(bookId: String): RequestResult<FixedPriceDialogInfo> {
    val map = HashMap<String, Any>()
    // The key is the lowercase "bookid", the same one the report-reason and recharge requests
    // send.
    map["bookid"] = bookId

    return ReaderHttpRequest.httpExecute {
        bookApiService.fixedPriceDialogInfo(
            CDHttpRequest.createRequestBody(map)
        )
    }
}
