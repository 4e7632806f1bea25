/*
 * Sends a chat evaluation: the constructor fixes time, remark, tag string and type, and each
 * invoke packs them into a map under those key names and posts it to evaluateChat.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class EvaluateChatLambda(
    private val repository: FeedbackRepository,
    private val time: String,
    private val remark: String,
    private val tagStr: String,
    private val type: Int
) {

    suspend operator fun invoke(): CDHttpRespData<*> {
        val map = HashMap<String, Any>()
        map["time"] = time
        map["remark"] = remark
        map["tagStr"] = tagStr
        map["type"] = type
        return repository.api.evaluateChat(CDHttpRequest.createRequestBody(map))
    }
}
