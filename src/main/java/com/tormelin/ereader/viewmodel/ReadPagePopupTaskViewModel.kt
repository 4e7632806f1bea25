/*
 * Loads the reading-page popup task page and claims point rewards for two kinds of task,
 * publishing each outcome through its own live-data observable. Every method runs its repository
 * call in an IO coroutine. It switches to the main dispatcher only to show toasts, and hands
 * results to observers with postValue.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReadPagePopupTaskViewModel : BaseViewModel() {
    /**
     * Observables are created lazily on first access, whether by an observer or by a method that
     * posts to them.
     */
    val taskPageObservable by lazy { MutableUnPeekLiveData<ReadPagePopupTaskPage>() }
    val receiveWatchAdTaskRewardObservable by lazy { MutableUnPeekLiveData<ReceiveTaskPointRewardResult>() }
    val receiveReadTaskRewardObservable by lazy { MutableUnPeekLiveData<ReceiveTaskPointRewardResult>() }

    fun receiveWatchAdTaskReward(taskId: Int) {
        launchOnIO {
            when (val result = ActivitiesManager.receiveTaskPointReward(taskId)) {
                is RequestResult.Success -> {
                    // Toasts need the main thread, so the coroutine leaves IO only for this call;
                    // a null or blank description shows nothing.
                    if (!result.description.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.description!!)
                        }
                    }
                    // A success with a null value posts nothing, so observers hear nothing in that
                    // case.
                    result.value?.run {
                        receiveWatchAdTaskRewardObservable.postValue(this)
                    }
                }

                is RequestResult.Error -> {
                    // Failures only toast a non-blank exception message; no observable is posted,
                    // so the UI gets no failure callback.
                    if (result.exception != null && !result.exception!!.message.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.exception!!.message!!)
                        }
                    }
                }

                else -> {}
            }
        }
    }


    fun receiveReadTaskReward(taskId: Int) {
        launchOnIO {
            when (val result = ActivitiesManager.receiveTaskPointReward(taskId)) {
                is RequestResult.Success -> {
                    // Unlike the watch-ad path, the toast shows only when extraAd is null or
                    // hasExtraAd is false. If hasExtraAd is true or null, the toast is skipped.
                    if (!result.description.isNullOrBlank() && (result.value?.extraAd == null || result.value?.extraAd?.hasExtraAd == false)) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.description!!)
                        }
                    }
                    result.value?.run {
                        receiveReadTaskRewardObservable.postValue(this)
                    }
                }

                is RequestResult.Error -> {
                    if (result.exception != null && !result.exception!!.message.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, result.exception!!.message!!)
                        }
                    }
                }

                else -> {}
            }
        }
    }

    fun getReadPagePopupTask() {
        launchOnIO {
            val taskPage = ActivitiesManager.getTaskPage()
            // A null task page posts nothing and leaves the trial flag untouched.
            taskPage?.run {
                // The flag is true only when progress equals progressAll, for example 3 of 3 gives
                // true and 2 of 3 gives false. It is set before the page is posted.
                ReadBookDataManager.setTrialInfoLoaded(
                    taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll)
                taskPageObservable.postValue(this)
            }
        }
    }
}
