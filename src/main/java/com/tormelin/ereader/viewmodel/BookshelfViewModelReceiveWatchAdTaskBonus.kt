package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.ActivitiesManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//看一部激励视频观看后获得积分
suspend fun BookshelfViewModel.receiveWatchAdTaskBonus(taskId: Int) {
    // Toasts are shown on Main, so this may be called from any dispatcher. Blank or null texts
    // show no toast.
    when (val r = ActivitiesManager.receiveTaskPointReward(taskId)) {
        is RequestResult.Success -> {
            r.description?.takeIf { it.isNotBlank() }?.let {
                withContext(Dispatchers.Main) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, it)
                }
            }
            // A success with a null value posts nothing, so observers only ever receive non-null
            // results.
            r.value?.let {
                receiveWatchAdTaskBonusObservable.postValue(it)
            }
        }
        is RequestResult.Error -> {
            r.exception?.message?.takeIf { it.isNotBlank() }?.let {
                withContext(Dispatchers.Main) {
                    ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, it)
                }
            }
        }
    }
}
