/*
 * Backs an app rating screen. It submits a score with an optional comment and tag ids through
 * UserRepository, fetches replacement tag pages, and sends analytics events through
 * SensorsDataHelper. Network work runs inside launchOnIO, and results reach the UI only through
 * the two MutableUnPeekLiveData fields, which are posted from that coroutine. The report methods
 * run synchronously. Three of them pick a position id by score band (above 3, above 0, otherwise),
 * with the comment flag splitting the top band, while reportStarClick bands on starNum instead.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AppRatingRefreshTagPage
import com.tormelin.ereader.model.AppRatingTag
import com.tormelin.ereader.repository.UserRepository

class AppRatingViewModel : BaseViewModel() {

    val refreshTagLiveData = MutableUnPeekLiveData<AppRatingRefreshTagPage>()

    val commentResultLiveData = MutableUnPeekLiveData<ResourceState<Unit>>()

    fun writeAppComment(
        score: Double,
        comment: String = "",
        tagList: List<Long> = ArrayList(),
        needResult: Boolean = true
    ) {
        launchOnIO {
            // Tag ids are sent as one comma-joined string, so [3, 7] becomes "3,7".
            val result =
                UserRepository.getInstance().writeAppComment(score, comment, tagList.joinToString(","))
            // With needResult false the request still runs, but observers hear nothing of success
            // or failure.
            if (needResult) {
                // A result that is neither Success nor Error posts nothing.
                if (result is RequestResult.Success) {
                    commentResultLiveData.postValue(ResourceState.Success(Unit, result.description))
                } else if (result is RequestResult.Error) {
                    commentResultLiveData.postValue(ResourceState.ErrorState(result.exception))
                }
            }
        }
    }

    fun refreshAppRatingTag(refreshToken: Int) {
        launchOnIO {
            val result = UserRepository.getInstance().refreshAppRatingTag(refreshToken)
            if (result is RequestResult.Success) {
                // A success carrying a null page is dropped, so observers only receive non-null
                // pages; errors are ignored entirely.
                result.value?.let {
                    refreshTagLiveData.postValue(it)
                }
            }
        }
    }

    fun reportTagExposure(
        score: Int,
        source: String,
        tagList: ArrayList<AppRatingTag>,
        showTagList: ArrayList<Int>,
        refreshNum: Int
    ) {
        // Nothing is reported when either list is empty.
        if (tagList.isEmpty() || showTagList.isEmpty()) return
        val tagExposureParams = ArrayList<HashMap<String, Any>>()
        showTagList.forEach {
            // Each shown index is offset by refreshNum into the full tag list, so index 2 with
            // refreshNum 6 reads tagList[8]; out-of-range positions are skipped by getOrNull
            // instead of throwing.
            tagList.getOrNull(it + refreshNum)?.let {
                val tagParam = HashMap<String, Any>()
                tagParam["position"] = 70070400L
                tagParam["serial"] = score
                tagParam["source"] = source
                tagParam["type"] = it.id
                tagExposureParams.add(tagParam)
            }
        }
        // All tags go out in one batched call, which is skipped when every offset index fell
        // outside tagList.
        if (tagExposureParams.isNotEmpty()) {
            SensorsDataHelper.reportCDExposureWithMapList(70070400L, tagExposureParams)
        }
    }

    fun reportTagClick(score: Float, source: String, tagId: Long) {
        val params = HashMap<String, Any>()
        params["position"] = 70070400L
        params["source"] = source
        // Here serial holds the Float score, whereas reportTagExposure stores an Int score.
        params["serial"] = score
        params["type"] = tagId
        SensorsDataHelper.reportCDClick(params)
    }

    fun reportScoreClick(score: Float, isComment: Boolean, source: String) {
        val positionId: Long
        // Score 4 gives 70050200L, or 70060100L when isComment is true; 2.5 gives 70070200L;
        // scores at or below 0 return early with no event, unlike the exposure and source-click
        // variants.
        when {
            score > 3 -> {
                positionId = if (isComment) 70060100L else 70050200L
            }

            score > 0 -> {
                positionId = 70070200L
            }

            else -> {
                return
            }
        }
        val params = HashMap<String, Any>()
        params["position"] = positionId
        params["source"] = source
        params["serial"] = score
        SensorsDataHelper.reportCDClick(params)
    }

    fun reportStarClick(score: Float, starNum: Float, source: String) {
        // The band comes from starNum while serial records score, so the two values can disagree.
        val positionId = when {
            starNum > 3 -> {
                70050100L
            }

            starNum > 0 -> {
                70070100L
            }

            else -> {
                70040200L
            }
        }
        val params = HashMap<String, Any>()
        params["position"] = positionId
        params["source"] = source
        params["serial"] = score
        SensorsDataHelper.reportCDClick(params)
    }

    fun reportScoreExposure(score: Float, isComment: Boolean, source: String) {
        val positionId: Long = when {
            score > 3 -> {
                if (isComment) 70060000L else 70050000L
            }

            score > 0 -> {
                70070000L
            }

            else -> {
                70040000L
            }
        }
        val params = HashMap<String, Any>()
        params["position"] = positionId
        params["source"] = source
        // For a score of 0 or less, serial is left out, so the event carries only position and
        // source.
        if (score > 0) {
            params["serial"] = score
        }
        SensorsDataHelper.reportCDExposure(params)
    }

    fun reportScoreSourceClick(score: Float, isComment: Boolean, source: String) {
        val positionId: Long
        // This uses the same banding as reportScoreExposure but with click ids; score 0 yields
        // 70040100L and no serial.
        when {
            score > 3 -> {
                positionId = if (isComment) 70060200L else 70050300L
            }

            score > 0 -> {
                positionId = 70070300L
            }

            else -> {
                positionId = 70040100L
            }
        }
        val params = HashMap<String, Any>()
        params["position"] = positionId
        params["source"] = source
        if (score > 0) {
            params["serial"] = score
        }
        SensorsDataHelper.reportCDClick(params)
    }

}
