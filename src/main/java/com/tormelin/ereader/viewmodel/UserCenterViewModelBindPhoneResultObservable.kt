/*
 * Each invoke creates a distinct MutableUnPeekLiveData holding ResourceState<String>, so observers
 * only see posts made to the exact instance kept.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object UserCenterViewModelBindPhoneResultObservable: () -> MutableUnPeekLiveData<ResourceState<String>> {
    override fun invoke(): MutableUnPeekLiveData<ResourceState<String>> = MutableUnPeekLiveData()
}
