/*
 * Builds a send-message request for one recipient and posts it through the repository's api,
 * returning the server's typed response; callers create one instance with the inputs and then
 * invoke it like a function.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.model.SendMsgResult
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class MessageSender(
    private val repository: FeedbackRepository,
    private val toUserId: String,
    private val message: String?,
    private val image: String?,
) {
    suspend operator fun invoke(): CDHttpRespData<SendMsgResult> {
        val params = HashMap<String?, Any?>().apply {
            put("ToUserId", toUserId)
            // Null or blank message and image are left out of the map entirely, so a request can
            // carry text only, an image only, or just ToUserId.
            if (!message.isNullOrBlank()) {
                put("Message", message)
            }
            if (!image.isNullOrBlank()) {
                put("Image", image)
            }
        }
        val body = CDHttpRequest.createRequestBody(params)
        return repository.api.sendMsg(body)
    }
}
