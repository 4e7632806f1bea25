/*
 * Sends the caller's parameter map, unchanged, as the request body for bulk-buy prompt info.
 */
package com.tormelin.ereader.model

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.BulkBuyInfoPage

/**
 * 购书提示信息
 */
internal suspend fun BookRepository.requestBulkBuyInfo(
    businessParamMap: HashMap<String, Any>
): CDHttpRespData<BulkBuyInfoPage> {
    // There is no httpExecute wrapper here, so callers get the service's CDHttpRespData as is.
    return bookApiService.bulkBuyInfo(
        CDHttpRequest.createRequestBody(businessParamMap)
    )
}
