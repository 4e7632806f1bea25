/*
 * Sends the cost keys joined by commas, so [a, b] becomes "a,b", and posts the original list to
 * its observable only on a Success result.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.PayBizManager

internal suspend fun BookshelfViewModel.exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
    val result =
        PayBizManager.productExposure(costKeys.joinToString(","))
    if (result is RequestResult.Success) {
        exposeRechargeCoinItemListObservable.postValue(costKeys)
    }
}
