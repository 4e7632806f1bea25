/*
 * Fetches the hot problem list as a QuickHelpListPage by posting an argument-free request body to
 * hotProblem through the repository's api, once per invoke.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class HotProblemLambda(private val repository: FeedbackRepository) {

    suspend operator fun invoke(): CDHttpRespData<QuickHelpListPage> {
        return repository.api.hotProblem(CDHttpRequest.createRequestBody())
    }
}
