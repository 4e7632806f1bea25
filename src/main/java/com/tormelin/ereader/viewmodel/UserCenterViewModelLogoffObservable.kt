/*
 * Each invoke gives a new MutableUnPeekLiveData<Boolean> for the account cancellation outcome,
 * holding no prior value.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

/**
 * 注销账号结果可观察实例
 */
internal object UserCenterViewModelLogoffObservable: () -> MutableUnPeekLiveData<Boolean> {
    override fun invoke(): MutableUnPeekLiveData<Boolean> = MutableUnPeekLiveData()
}
