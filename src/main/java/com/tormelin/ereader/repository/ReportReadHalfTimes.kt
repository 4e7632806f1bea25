/*
 * Reports reading progress for one chapter of a book to the server and returns its reply as a
 * RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReportReadHalfTimesResult

internal suspend fun BookRepository.reportReadHalfTimes(
    bookId: String,
    chapterId: String,
    halfInfo: String
): RequestResult<ReportReadHalfTimesResult> {
    // The keys keep their mixed-case spelling, and halfInfo is sent unchanged under HsCollectInfo.
    val paramMap = HashMap<String, Any>()
    paramMap["BookId"] = bookId
    paramMap["ChapterId"] = chapterId
    paramMap["HsCollectInfo"] = halfInfo
    // The API call runs inside httpExecute, and its RequestResult is returned as is.
    return ReaderHttpRequest.httpExecute {
        bookApiService.reportReadHalfTimes(CDHttpRequest.createRequestBody(paramMap))
    }
}
