/*
 * Backs a dialog for one book chapter with three independent server calls, each started through
 * launchOnIO and each taking a RequestResult. One loads a recharge page and publishes it as a
 * success or error state. One reports a list of cost keys and, on success, echoes them to
 * observers. One reports half-book reading and may broadcast a page refresh event.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.ReportReadHalfTimesResult
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.PayBizManager
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页余额不足
 */
class ReadPageRechargeDialogViewModel : BaseViewModel() {
    private val mBookRepository by lazy { BookRepository() }

    private val mReadPageRechargePage by lazy { MutableLiveData<ResourceState<ReadPageRechargePage>>() }
    /**
     * Read-only view of mReadPageRechargePage. postValue means several quick results can collapse
     * into the last one.
     */
    val user: LiveData<ResourceState<ReadPageRechargePage>>
        get() = mReadPageRechargePage

    fun getRechargePage(
        bookId: String,
        chapterId: String,
        extData: HashMap<String, String>
    ) {
        launchOnIO {
            val result = mBookRepository.getReadPageRechargePage(bookId, chapterId, extData)
            when (result) {
                is RequestResult.Success -> {
                    mReadPageRechargePage.postValue(ResourceState.Success(result.value))
                }

                is RequestResult.Error -> mReadPageRechargePage.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    val exposeRechargeCoinItemListObservable by lazy { MutableUnPeekLiveData<ArrayList<String>>() }

    fun exposeRechargeCoinItemList(
        costKeys: ArrayList<String>
    ) {
        // Returns early so no request is sent with an empty joined key string.
        if (costKeys.isEmpty()) {
            return
        }
        launchOnIO {
            // For example, ["a", "b"] becomes "a,b".
            val keys = costKeys.joinToString(",")
            val result = PayBizManager.productExposure(
                keys
            )
            when (result) {
                is RequestResult.Success -> {
                    // Posts the original list on success only. Failures post nothing.
                    exposeRechargeCoinItemListObservable.postValue(costKeys)
                }

                else -> {}
            }
        }
    }

    /**
     * 已阅读半本书后上报的信息
     */
    fun reportReadHalfTimes(bookId: String, chapterId: String, halfInfo: String) {
        launchOnIO {
            val result = mBookRepository.reportReadHalfTimes(bookId, chapterId, halfInfo)
            when (result) {
                is RequestResult.Success -> {
                    // 需要刷新使用当前值
                    if (result.value?.needRefresh == true) {
                        // Fires only when needRefresh is true. A null value or a false or null
                        // flag sends no event.
                        LiveEventBus.get<Any>("readPageRefreshPreviewChapterKeepCurrent").post(Unit)
                    }
                }

                is RequestResult.Error -> {}
            }
        }
    }
}
