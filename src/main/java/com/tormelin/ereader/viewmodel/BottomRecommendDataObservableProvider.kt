/*
 * Every call creates a new, empty MutableUnPeekLiveData of Unit, which works as a signal that
 * carries no payload.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object BottomRecommendDataObservableProvider :
    Function0<MutableUnPeekLiveData<Unit>> {
    override fun invoke(): MutableUnPeekLiveData<Unit> {
        return MutableUnPeekLiveData()
    }
}
