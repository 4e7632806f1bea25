/*
 * Loads end-of-book recommendations by passing the caller's parameter map straight into the
 * request body.
 */
package com.tormelin.ereader.model

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.EndBookRecommendPage

/**
 * 书末书籍推荐信息加载
 */
internal suspend fun BookRepository.requestEndBookRecommend(
    businessParamMap: HashMap<String, Any>
): CDHttpRespData<EndBookRecommendPage> {
    // The response is returned as is, without httpExecute, so callers handle the CDHttpRespData.
    return bookApiService.endBookRecommend(
        CDHttpRequest.createRequestBody(businessParamMap)
    )
}
