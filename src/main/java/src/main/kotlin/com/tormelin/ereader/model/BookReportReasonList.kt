/*
 * Fetches the report reasons for one book by putting only its id in the request body and running
 * the call inside ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.model

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookReportPage

/**
 * 书籍举报原因列表
 */
internal suspend fun BookRepository.getBookReportReasonList(bookId: String): RequestResult<BookReportPage> {
    val map = HashMap<String, Any>()
    map["bookid"] = bookId
    // The RequestResult from httpExecute is returned directly as this function's result.
    return ReaderHttpRequest.httpExecute {
        bookApiService.bookReportReasonList(
            CDHttpRequest.createRequestBody(map)
        )
    }
}
