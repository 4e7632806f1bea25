/*
 * Creates a separate MutableUnPeekLiveData of ResourceState<String> whenever invoked; a value
 * posted to one instance never reaches another.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object UserCenterViewModelReceiveBindEmailRewardObservable: () -> MutableUnPeekLiveData<ResourceState<String>> {
    override fun invoke(): MutableUnPeekLiveData<ResourceState<String>> = MutableUnPeekLiveData()
}
