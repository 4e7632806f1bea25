/*
 * Builds the recharge detainment request from the item id, price and optional coupon, page, book
 * and activity values, and runs it through ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RechargeDetainmentInfo

suspend fun loadRechargeDetainment(
    couponId: String?,
    shopItemId: String,
    price: String,
    pageSource: String?,
    bookId: String?,
    activityId: String?,
): RequestResult<RechargeDetainmentInfo> {
    val businessParamMap = HashMap<String, Any>()
    businessParamMap["shopItemId"] = shopItemId
    businessParamMap["money"] = price
    // A null or blank couponId is sent as "0", so the couponId key is always present.
    businessParamMap["couponId"] = if (couponId.isNullOrBlank()) {
        "0"
    } else {
        couponId
    }
    if (!pageSource.isNullOrEmpty()) {
        businessParamMap["pageSource"] = pageSource
    }
    if (!bookId.isNullOrBlank()) {
        businessParamMap["bookId"] = bookId
    }
    // pageSource and activityId are skipped only when null or empty, while bookId is also skipped
    // when blank.
    if (!activityId.isNullOrEmpty()) {
        businessParamMap["activityId"] = activityId
    }
    return ReaderHttpRequest.httpExecute {
        fetchRechargeDetainment(businessParamMap)
    }
}
