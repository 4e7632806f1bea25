/*
 * Fetches refreshed recharge recommendation info for a cost key and type through
 * RechargeApi.refreshChargeInfo. The call is wrapped by ReaderHttpRequest.httpExecute, which
 * yields a RequestResult.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo

suspend fun refreshRechargeRecommendInfo(
    costKey: String,
    type: Int
): RequestResult<RefreshRechargeRecommendInfo> {
    val params = HashMap<String, Any>().apply {
        put("costKey", costKey)
        put("type", type)
        // hasExtStr is always sent as 0, whatever costKey and type are passed.
        put("hasExtStr", 0)
    }
    return ReaderHttpRequest.httpExecute {
        CDHttpRequest.getApiService(RechargeApi::class.java)
            .refreshChargeInfo(CDHttpRequest.createRequestBody(params))
    }
}
