/*
 * Wraps the given parameter map as a request body and sends it to RechargeApi's charge-return
 * call, returning the raw detainment response unchanged.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.RechargeDetainmentInfo

suspend fun fetchRechargeDetainment(
    businessParamMap: HashMap<String, Any>,
): CDHttpRespData<RechargeDetainmentInfo?> {
    return CDHttpRequest.getApiService(RechargeApi::class.java)
        .getChargeReturn(CDHttpRequest.createRequestBody(businessParamMap))
}
