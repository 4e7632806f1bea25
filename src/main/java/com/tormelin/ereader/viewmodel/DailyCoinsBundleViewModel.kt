/*
 * Both calls run on the IO dispatcher and post into plain MutableLiveData. A refresh after a
 * recharge is simply the same page request again.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.loadDailyCoinsBundlePage
import state.ResourceState

/**
 * The daily coins bundle page: loads it (again after a recharge) and reports the cards seen,
 * handing back the cost keys the server took.
 */
class DailyCoinsBundleViewModel : BaseViewModel() {

    val pageState = MutableLiveData<ResourceState<DailyCoinsBundlePage>>()

    val exposedCardsLiveData = MutableLiveData<ArrayList<String>>()

    fun requestPage(from: String, bookId: String) {
        launchOnIO {
            when (val result = loadDailyCoinsBundlePage(from, bookId)) {
                is RequestResult.Success -> pageState.postValue(ResourceState.Success(result.value, result.description))
                is RequestResult.Error -> pageState.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    fun refreshAfterRecharge(from: String, bookId: String) = requestPage(from, bookId)

    fun markExposed(costKeys: ArrayList<String>) {
        launchOnIO {
            // The keys go to the server as one comma-joined string; for example, ["a", "b"] is
            // sent as "a,b". The same list is posted back only on success, so a failed report
            // posts nothing.
            if (PayBizManager.productExposure(costKeys.joinToString(",")) is RequestResult.Success) {
                exposedCardsLiveData.postValue(costKeys)
            }
        }
    }
}
