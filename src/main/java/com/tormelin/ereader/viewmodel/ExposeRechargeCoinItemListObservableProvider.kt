/*
 * Every call produces a fresh, empty MutableUnPeekLiveData for lists of string keys, not a shared
 * instance.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

internal object ExposeRechargeCoinItemListObservableProvider :
    Function0<MutableUnPeekLiveData<ArrayList<String>>> {
    override fun invoke(): MutableUnPeekLiveData<ArrayList<String>> {
        return MutableUnPeekLiveData()
    }
}
