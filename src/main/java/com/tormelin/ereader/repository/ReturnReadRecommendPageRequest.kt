/*
 * Fetches the return-read recommendation page, sending the caller's parameter map unchanged as the
 * request body.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.ReturnReadRecommendPage

/**
 * 书籍回流推荐页请求
 */
internal class ReturnReadRecommendPageRequest(
    private val repository: BookRepository,
    private val businessParamMap: HashMap<String, Any>
) {
    /**
     * This calls the API directly, without ReaderHttpRequest.httpExecute, so the raw
     * CDHttpRespData comes back unwrapped.
     */
    suspend operator fun invoke(): CDHttpRespData<ReturnReadRecommendPage> {
        return repository.bookApiService.getReturnReadRecommendPage(
            CDHttpRequest.createRequestBody(
                businessParamMap
            )
        )
    }
}
