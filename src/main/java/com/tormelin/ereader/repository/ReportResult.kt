/*
 * Sends the given parameter map as a body to RechargeApi.thirdPayReported; checkThirdPayReportTask
 * uses it to acknowledge with lastSendOrderTime.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

internal suspend fun reportResult(
    businessParamMap: HashMap<String, Any?>,
): CDHttpRespData<Any> {
    val api = CDHttpRequest.getApiService(RechargeApi::class.java)
    val body = CDHttpRequest.createRequestBody(businessParamMap)
    return api.thirdPayReported(body)
}
