/*
 * Reports which recharge coin items were shown through PayBizManager, then notifies observers only
 * when that request succeeds.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.PayBizManager

/**
 * 曝光充值金币项列表
 */
internal suspend fun UserCenterViewModel.exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
    // Keys go out as one comma-joined string, e.g. ["a","b"] becomes "a,b".
    val requestResult = PayBizManager.productExposure(costKeys.joinToString(","))
    // On failure nothing is posted and no error surfaces.
    if(requestResult is RequestResult.Success) {
        exposeRechargeCoinItemListObservable.postValue(costKeys)
    }
}
