/*
 * Loads the fixed-price dialog data for a book, buys the book at that price and reports exposure
 * and click analytics, with each call running in launchOnIO and posting its result to LiveData.
 * checkCanFixedPriceBuy polls the dialog data and hands off to fixedPriceBuyBook once the purchase
 * is allowed. A successful purchase posts its outcome to fixedPriceBuySuccess.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.FixedPriceDialogInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import state.ResourceState
import kotlinx.coroutines.delay

class FixedPriceViewModel: BaseViewModel() {

    private val bookRepository: BookRepository by lazy {
        BookRepository()
    }

    private val mFixedPriceDialogInfo: MutableLiveData<FixedPriceDialogInfo> by lazy {
        MutableLiveData()
    }
    val fixedPriceDialogInfo: LiveData<FixedPriceDialogInfo>
        get() = mFixedPriceDialogInfo

    /**
     * Receives Success carrying the response description or ErrorState carrying the exception; any
     * other result kind posts nothing.
     */
    private val mFixedPriceBuySuccess: MutableUnPeekLiveData<ResourceState<String?>> by lazy {
        MutableUnPeekLiveData()
    }
    val fixedPriceBuySuccess: MutableUnPeekLiveData<ResourceState<String?>>
        get() = mFixedPriceBuySuccess



    /**
     * 上报曝光
     */
    fun handleExposure(bookId: String, status: Int) {
        launchOnIO {
            val map = HashMap<String, Any>()
            map["position"] = 60080100L
            map["bookid"] = bookId
            // The caller's status is sent as the exposure type, while the click report always
            // sends 0.
            map["type"] = status
            SensorsDataHelper.reportCDExposure(map)
        }
    }

    fun handleClick(bookId: String) {
        launchOnIO {
            val map = HashMap<String, Any>()
            map["position"] = 60080100L
            map["bookid"] = bookId
            map["type"] = 0
            SensorsDataHelper.reportCDClick(map)
        }
    }


    /**
     * 加载定价弹窗数据
     */
    fun getFixedPriceDialogInfo(bookId: String) {
        launchOnIO {
            val result = bookRepository.getFixedPriceDialogInfo(bookId)
            // Failures and null values post nothing, so observers keep whatever dialog info they
            // already had.
            if (result is RequestResult.Success) {
                result.value?.let {
                    mFixedPriceDialogInfo.postValue(it)
                }
            }
        }
    }

    /**
     * 定价购买书籍
     */
    fun fixedPriceBuyBook(bookId: String) {
        launchOnIO {
            val result = bookRepository.fixedPriceBuyBook(bookId)
            if (result is RequestResult.Success) {
                // The preview cache is cleared and purchased chapters are refetched before success
                // is posted.
                BookChapterManager.clearChapterPreviewCache(bookId)
                bookRepository.fetchPurchasedChapterInfoFromNetwork(bookId)
                mFixedPriceBuySuccess.postValue(ResourceState.Success(result.description))
            } else if (result is RequestResult.Error) {
                mFixedPriceBuySuccess.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    /**
     * 轮询是否可定价购买
     */
    fun checkCanFixedPriceBuy(bookId: String) {
        launchOnIO {
            var info: FixedPriceDialogInfo? = null
            // 0..3 is inclusive, so there are four attempts with a 2000 ms delay only between
            // them, about 6 s of waiting at most.
            for (index in 0..3) {
                val result = bookRepository.getFixedPriceDialogInfo(bookId)
                if (result is RequestResult.Success) {
                    result.value?.let { fixedPriceDialogInfo ->
                        info = fixedPriceDialogInfo
                        // Status 0 starts the purchase in its own launch and stops polling without
                        // posting dialog info.
                        if (fixedPriceDialogInfo.status == 0) {
                            fixedPriceBuyBook(bookId)
                            return@launchOnIO
                        }
                    }
                }

                if (index != 3)
                    delay(2000L)
            }

            // info holds the last successful non-null response; if every attempt failed it stays
            // null and nothing is posted.
            info?.let {
                mFixedPriceDialogInfo.postValue(it)
            }
        }
    }
}
