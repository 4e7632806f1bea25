/*
 * Fetches the message-list page by posting an empty request body through the repository's api, and
 * can optionally report how long the call took.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.model.PullMsgListPage
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class PageDataLoader(
    private val repository: FeedbackRepository,
    private val reportTiming: Boolean,
) {
    suspend operator fun invoke(): CDHttpRespData<PullMsgListPage>? {
        // The start time is taken before the body is built, so the reported duration covers body
        // creation plus the call; if pullMsg throws, no timing is reported.
        val st = System.currentTimeMillis()
        val body = CDHttpRequest.createRequestBody()
        val data = repository.api.pullMsg(body)
        if (reportTiming) {
            CDCustomService.reportPageDataLoadTiming(System.currentTimeMillis() - st)
        }
        return data
    }
}
