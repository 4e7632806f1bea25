/*
 * Assembles the coin shop parameters from CDConfigs and optional caller values, then runs
 * coinShopResult through ReaderHttpRequest.httpExecute to get a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CoinShopPage

internal suspend fun fetchCoinShopPage(
    pageSource: String?,
    bookId: String?,
): RequestResult<CoinShopPage> {
    val businessParamMap = HashMap<String, Any?>()
    businessParamMap["productId"] = CDConfigs.payMerchandiseId
    businessParamMap["paymt"] = "4"
    businessParamMap["configVer"] = CDConfigs.payRechargeItemConfigVersion
    // pageSource is dropped only when null or empty, while bookId is also dropped when blank, so a
    // whitespace-only pageSource is still sent.
    if (!pageSource.isNullOrEmpty()) {
        businessParamMap["pageSource"] = pageSource
    }
    if (!bookId.isNullOrBlank()) {
        businessParamMap["bookId"] = bookId
    }
    return ReaderHttpRequest.httpExecute {
        coinShopResult(businessParamMap)
    }
}
