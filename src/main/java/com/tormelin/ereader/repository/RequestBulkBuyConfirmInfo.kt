/*
 * Sends a parameter map built by the caller as the body of the bulk-buy confirm call and returns
 * the result typed as BulkBuyConfirmPage.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyConfirmPage

internal suspend fun BookRepository.requestBulkBuyConfirmInfo(
    businessParamMap: HashMap<String, Any>
): RequestResult<BulkBuyConfirmPage> {

    // No keys are added or checked here, so the caller must supply every field the server needs.
    return ReaderHttpRequest.httpExecute {
        bookApiService
            .requestBulkBuyConfirmInfo(
                CDHttpRequest.createRequestBody(businessParamMap)
            )
    }
}
