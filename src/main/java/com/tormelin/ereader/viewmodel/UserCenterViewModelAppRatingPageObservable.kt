/*
 * Supplies observable state for an app rating page: each invoke builds a new MutableUnPeekLiveData
 * of ResourceState<AppRatingPage>.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.model.AppRatingPage

internal object UserCenterViewModelAppRatingPageObservable: () -> MutableUnPeekLiveData<ResourceState<AppRatingPage>> {
    /**
     * Nothing is cached, so keep the returned instance to share it.
     */
    override fun invoke(): MutableUnPeekLiveData<ResourceState<AppRatingPage>> = MutableUnPeekLiveData()
}
