/*
 * Requests recharge info for one chapter, putting the book id, the chapter id and the caller's
 * extras into one body sent through ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.model

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadPageRechargePage

/**
 * 阅读页充值信息
 */
internal suspend fun BookRepository.getReadPageRechargePage(
    bookId: String,
    chapterId: String,
    extData: HashMap<String, String>
): RequestResult<ReadPageRechargePage> {
    val businessParamMap = HashMap<String, Any>()
    businessParamMap["bookid"] = bookId
    businessParamMap["chapterid"] = chapterId
    // Extras go in after the ids, so an extData entry keyed "bookid" or "chapterid" replaces that
    // id, and an empty map adds nothing.
    businessParamMap.putAll(extData)
    return ReaderHttpRequest.httpExecute {
        bookApiService.readPageRechargePage(
            CDHttpRequest.createRequestBody(businessParamMap)
        )
    }
}
