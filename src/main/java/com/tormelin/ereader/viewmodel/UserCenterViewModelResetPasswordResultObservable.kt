/*
 * Invoking it returns a new MutableUnPeekLiveData for ResourceState<String> results, with no
 * instance reused across calls.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object UserCenterViewModelResetPasswordResultObservable: () -> MutableUnPeekLiveData<ResourceState<String>> {
    override fun invoke(): MutableUnPeekLiveData<ResourceState<String>> = MutableUnPeekLiveData()
}
