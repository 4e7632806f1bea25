/*
 * Builds a fresh MutableUnPeekLiveData of ResourceState<String> per invoke; the factory itself
 * holds no state between calls.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object UserCenterViewModelGetPhoneVerificationCodeObservable: () -> MutableUnPeekLiveData<ResourceState<String>> {
    override fun invoke(): MutableUnPeekLiveData<ResourceState<String>> = MutableUnPeekLiveData()
}
