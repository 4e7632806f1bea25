/*
 * Invoking this function object yields a brand-new MutableUnPeekLiveData for ResourceState<String>
 * results; separate calls never return the same instance.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object UserCenterViewModelBindEmailResultObservable: () -> MutableUnPeekLiveData<ResourceState<String>> {
    override fun invoke(): MutableUnPeekLiveData<ResourceState<String>> = MutableUnPeekLiveData()
}
