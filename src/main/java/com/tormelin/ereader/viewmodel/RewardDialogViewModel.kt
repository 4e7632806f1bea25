/*
 * Backs a gift dialog: each fetch method runs inside launchOnIO and posts its outcome to one of
 * three observables that the UI watches. Page info is wrapped in a ResourceState success or error.
 * Charge info is posted as the value, or null on error. Animation lookup posts the gift with a
 * cached local file path, or with an empty path when the download fails. No call order is enforced
 * between the methods.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.StorageUtil
import com.tormelin.ereader.model.LocalRewardGiftAnimationResult
import com.tormelin.ereader.model.RewardGiftChargeInfo
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.repository.BookRepository
import java.io.File

class RewardDialogViewModel : BaseViewModel() {
    private val repository: BookRepository by lazy { BookRepository() }

    /**
     * 打赏页信息
     */
    val rewardGiftPageObservable by lazy { MutableUnPeekLiveData<ResourceState<RewardGiftPage>>() }

    /**
     * 获取充值信息
     */
    val giftChargeObservable by lazy { MutableUnPeekLiveData<RewardGiftChargeInfo?>() }

    /**
     * 获取本地动画路径
     */
    val loadAnimationObservable by lazy { MutableUnPeekLiveData<LocalRewardGiftAnimationResult>() }

    /**
     * 上报礼物曝光
     */
    fun reportGiftListExposure(
        giftList: ArrayList<RewardGiftInfo>,
        exposurePositionList: ArrayList<Int>
    ) {
        // Returning early avoids launching a coroutine when there is nothing to report.
        if (giftList.isEmpty() || exposurePositionList.isEmpty()) {
            return
        }
        launchOnIO {
            val trackPositionList = ArrayList<String>()
            exposurePositionList.forEach {
                // getOrNull skips positions outside giftList; with 3 gifts and positions [0, 5],
                // only gift 0's track position is collected.
                giftList.getOrNull(it)?.let { gift ->
                    trackPositionList.add(gift.cdTrackPosition)
                }
            }
            // When every position was out of range, no report is sent.
            if (trackPositionList.isNotEmpty()) {
                SensorsDataHelper.reportCDExposure(
                    50801001L,
                    trackPositionList
                )
            }
        }
    }

    /**
     * 获取动画本地路径
     */
    fun handleLoadAnimation(giftInfo: RewardGiftInfo) {
        launchOnIO {
            // 获取本地缓存文件路径
            var isSuccess = true
            // The file name is the md5 of the giftEffect value, so gifts sharing one effect reuse
            // a single cached file under cdRewardGift.
            val cacheFilePath =
                StorageUtil.getAppExternalCachePath(CDApplication.CONTEXT) + "/cdRewardGift/" + CipherUtil.md5(
                    giftInfo.giftEffect
                ) + ".svga"
            // 如果缓存的路径下文件存在，什么都不做
            val file = File(cacheFilePath)
            // Any existing file counts as a hit without checking its content, so isSuccess stays
            // true and no download happens.
            if (!file.exists()) {
                // 不存在则去下载资源
                isSuccess = ReaderHttpRequest.downloadFileSafe(giftInfo.giftEffect, cacheFilePath)
            }
            if (isSuccess) {
                loadAnimationObservable.postValue(
                    LocalRewardGiftAnimationResult(
                        giftInfo,
                        cacheFilePath
                    )
                )
            } else {
                // An empty path is the failure signal; observers must check for it before loading
                // the animation.
                loadAnimationObservable.postValue(
                    LocalRewardGiftAnimationResult(
                        giftInfo, ""
                    )
                )
            }
        }
    }

    /**
     * 获取打赏页信息
     */
    fun getRewardGiftPageInfo(bookId: String) {
        launchOnIO {
            // Both RequestResult branches post a value, so observers get a response for every
            // request.
            when (val result = repository.getRewardGiftPage(bookId)) {
                is RequestResult.Success -> {
                    rewardGiftPageObservable.postValue(ResourceState.Success(result.value))
                }
                is RequestResult.Error -> {
                    rewardGiftPageObservable.postValue(ResourceState.ErrorState(result.exception))
                }
            }
        }
    }

    /**
     * 获取充值信息
     */
    fun getRewardGiftChargeInfo(bookId: String, giftId: String, selectCount: Int) {
        launchOnIO {
            when (val result = repository.getRewardGiftChargeInfo(bookId, giftId, selectCount)) {
                is RequestResult.Success -> {
                    giftChargeObservable.postValue(result.value)
                }
                is RequestResult.Error -> {
                    // Posting null on error drops the exception, so observers cannot tell failure
                    // causes apart.
                    giftChargeObservable.postValue(null)
                }
            }
        }
    }
}
