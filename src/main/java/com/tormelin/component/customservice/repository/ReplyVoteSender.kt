/*
 * Sends an up or down vote on one reply by posting its id and vote flag through the repository's
 * thumbsUp call, returning a response whose payload type is left open.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class ReplyVoteSender(
    private val repository: FeedbackRepository,
    private val replyId: Long,
    private val isUp: Boolean,
) {
    suspend operator fun invoke(): CDHttpRespData<*> {
        val params = HashMap<String?, Any?>().apply {
            put("replyId", replyId)
            // the server expects 1/0 rather than a boolean
            put("isUp", if (isUp) 1 else 0)
        }
        val body = CDHttpRequest.createRequestBody(params)
        return repository.api.thumbsUp(body)
    }
}
