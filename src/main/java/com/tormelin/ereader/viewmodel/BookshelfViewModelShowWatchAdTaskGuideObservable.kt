package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData

/**
 * Held by one process-wide lazy delegate, so it is shared across all receivers.
 */
val BookshelfViewModel.showWatchAdTaskGuideObservable by lazy {
    MutableUnPeekLiveData<Boolean>()
}
