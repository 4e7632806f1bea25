/*
 * Sends a report against a book. invoke copies the constructor values into a parameter map and
 * turns the map into a request body. ReaderHttpRequest.httpExecute then runs the reportBook call,
 * so the caller gets a RequestResult that carries no payload.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import kotlinx.coroutines.CoroutineScope

/**
 * 举报书籍
 * @param bookId 书籍id
 * @param reasonId 举报原因id
 * @param email 邮箱
 * @param reasonRemark 举报信息，为空时不上传
 */
internal class ReportBookRequest(
    private val bookId: String,
    private val reasonId: Int,
    private val email: String,
    private val reasonRemark: String?,
    private val repository: BookRepository
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): RequestResult<Unit> {
        val businessParamMap = hashMapOf<String, Any>()
        businessParamMap["reasonId"] = reasonId
        businessParamMap["email"] = email
        businessParamMap["bookid"] = bookId
        // A remark that is null, empty or only whitespace is left out of the map entirely, so the
        // key is never sent with a blank value.
        if (!reasonRemark.isNullOrBlank()) {
            businessParamMap["reasonRemark"] = reasonRemark
        }
        return ReaderHttpRequest.httpExecute {
            repository.bookApiService.reportBook(
                CDHttpRequest.createRequestBody(businessParamMap)
            )
        }
    }
}
