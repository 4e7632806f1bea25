/*
 * Acts as a factory producing a new MutableUnPeekLiveData of exposed coin key lists on every
 * invoke call.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

/**
 * 曝光充值金币项列表
 */
internal object UserCenterViewModelExposeRechargeCoinItemListObservable: () -> MutableUnPeekLiveData<ArrayList<String>> {
    override fun invoke(): MutableUnPeekLiveData<ArrayList<String>> = MutableUnPeekLiveData()
}
