/*
 * Closes the current chat by posting a request body built without arguments to the closeChat
 * endpoint through the repository's api.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class CloseChatLambda(private val repository: FeedbackRepository) {

    suspend operator fun invoke(): CDHttpRespData<*> {
        return repository.api.closeChat(CDHttpRequest.createRequestBody())
    }
}
