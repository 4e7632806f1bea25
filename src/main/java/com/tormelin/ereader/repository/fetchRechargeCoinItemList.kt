/*
 * Wraps the given parameter map as a request body and sends it to RechargeApi's coin list call,
 * returning the raw coin item list response unchanged.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.RechargeCoinItemListPage

suspend fun fetchRechargeCoinItemList(
    businessParamMap: HashMap<String, Any>,
): CDHttpRespData<RechargeCoinItemListPage?> {
    return CDHttpRequest.getApiService(RechargeApi::class.java)
        .getCoinList(CDHttpRequest.createRequestBody(businessParamMap))
}
