/*
 * Wraps the given parameter map as a request body and sends it to RechargeApi's charge-bonus call,
 * returning the raw daily coins bundle response unchanged.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.DailyCoinsBundlePage

suspend fun fetchDailyCoinsBundlePage(
    businessParamMap: HashMap<String, Any>,
): CDHttpRespData<DailyCoinsBundlePage?> {
    return CDHttpRequest.getApiService(RechargeApi::class.java)
        .getChargeBonus(CDHttpRequest.createRequestBody(businessParamMap))
}
