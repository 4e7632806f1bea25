/*
 * Produces an unshared MutableUnPeekLiveData carrying ResourceState<User> each time invoked, so
 * any login-result observers must share one kept instance.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.business.user.User

internal object UserCenterViewModelLoginResultObservable: () -> MutableUnPeekLiveData<ResourceState<User>> {
    override fun invoke(): MutableUnPeekLiveData<ResourceState<User>> = MutableUnPeekLiveData()
}
