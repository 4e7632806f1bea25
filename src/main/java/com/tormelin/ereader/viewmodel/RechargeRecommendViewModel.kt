package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.repository.PayBizManager
import state.ResourceState

/**
 * Behind the main-screen and return-read recharge popups: reports an offer's cost key as seen
 * (its countdown then starts) and fetches the offer again when the countdown ends.
 */
class RechargeRecommendViewModel : BaseViewModel() {

    /** The cost key whose exposure the server took. */
    val coinItemUpdateLiveData = MutableLiveData<String>()

    val refreshRechargeLiveData = MutableLiveData<ResourceState<RefreshRechargeRecommendInfo>>()

    fun trackCountdownExpose(costKey: String) {
        launchOnIO {
            if (PayBizManager.productExposure(costKey) is RequestResult.Success) {
                coinItemUpdateLiveData.postValue(costKey)
            }
        }
    }

    /** type 1 asks for a coin pack, 2 for a coins-bundle card. */
    fun trackCountdownFinish(costKey: String, type: Int) {
        refreshRechargeLiveData.value = ResourceState.Loading()
        launchOnIO {
            when (val result = PayBizManager.refreshRechargeRecommendInfo(costKey, type)) {
                is RequestResult.Success -> refreshRechargeLiveData.postValue(ResourceState.Success(result.value, result.description))
                is RequestResult.Error -> refreshRechargeLiveData.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }
}
