/*
 * Builds a request body from the caller's parameter map and calls RechargeApi.getNewCoinList;
 * fetchCoinShopPage passes this call to ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.CoinShopPage

internal suspend fun coinShopResult(
    businessParamMap: HashMap<String, Any?>,
): CDHttpRespData<CoinShopPage?> {
    val api = CDHttpRequest.getApiService(RechargeApi::class.java)
    val body = CDHttpRequest.createRequestBody(businessParamMap)
    return api.getNewCoinList(body)
}
