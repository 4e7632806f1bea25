/*
 * Reports product exposure by putting the cost keys string into a one-entry map and turning it
 * into a request body. It then runs the RechargeApi call through ReaderHttpRequest.httpExecute and
 * returns its RequestResult.
 */
package com.tormelin.ereader.repository

import api.RechargeApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult

/**
 * 商品曝光
 */
suspend fun productExposure(
    costKeysString: String
): RequestResult<Any> {
    val params = HashMap<String, Any>().apply {
        put("costKeys", costKeysString)
    }
    return ReaderHttpRequest.httpExecute {
        CDHttpRequest.getApiService(RechargeApi::class.java)
            .productExposure(CDHttpRequest.createRequestBody(params))
    }
}
