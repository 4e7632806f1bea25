package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult

// 看一部激励视频观看后获得积分
val BookshelfViewModel.receiveWatchAdTaskBonusObservable by lazy {
    // The lazy delegate of an extension property is created once per process, so every
    // BookshelfViewModel instance shares this one observable.
    MutableUnPeekLiveData<ReceiveTaskPointRewardResult>()
}
