/*
 * Requests pending third-party payments from RechargeApi.unreportedThirdPay with a parameterless
 * body; checkThirdPayReportTask reads its infoList and lastSendOrderTime.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.UnreportedThirdPay

internal suspend fun unreportedResult(): CDHttpRespData<UnreportedThirdPay?> {
    val api = CDHttpRequest.getApiService(RechargeApi::class.java)
    val body = CDHttpRequest.createRequestBody()
    return api.unreportedThirdPay(body)
}
