/*
 * Each call returns a separate, empty MutableUnPeekLiveData of Boolean, so callers never share one
 * instance through this provider.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object BottomRecommendEnableObservableProvider :
    Function0<MutableUnPeekLiveData<Boolean>> {
    override fun invoke(): MutableUnPeekLiveData<Boolean> {
        return MutableUnPeekLiveData()
    }
}
