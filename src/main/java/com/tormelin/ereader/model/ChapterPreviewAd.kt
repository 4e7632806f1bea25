/*
 * Maps a Gson-read chapter-end ad entry and turns its integer codes into checks the caller can
 * use. adShowType decides whether the ad can show at all. watchAdShowType picks the default,
 * multi-task or single-task watch mode. The watch counters are read only in the multi-task mode.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//小说末激励广告
data class ChapterPreviewAd(
    @SerializedName("Id")
    val id: Int = 0,
    //广告位ID
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,
    //广告样式类型（3应用内跳转）
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
    //一级标题
    @SerializedName("TitleFirstLine")
    val titleFirstLine: String = "",
    //二级标题
    @SerializedName("TitleSecondLine")
    val titleSecondLine: String = "",
    //ndactionLink
    @SerializedName("NdactionLink")
    val ndActionLink: String = "",
    //信息流广告样式（0：默认样式，1：多任务激励，2:单任务激励）
    @SerializedName("ShowType")
    val watchAdShowType: Int = 0,
    //（showType=1）进度条最大值
    @SerializedName("MaxWatchNum")
    val maxWatchNum: Int = 0,
    @SerializedName("CurrentWatchNum")
    val currentWatchNum: Int = 0,
) : Serializable {

    /**
     * Only adShowType 3 with a non-blank ndActionLink counts as valid. For example, type 3 with an
     * empty link gives false, and any other type gives false whatever the link holds.
     */
    fun isAdValid(): Boolean {
        return when (adShowType) {
            3 -> {
                return !ndActionLink.isNullOrBlank()
            }
            else -> false
        }
    }

    fun isWatchAdTaskTypeMulti() = watchAdShowType == 1
    fun isWatchAdTaskTypePoint() = watchAdShowType == 2
    /**
     * Codes 1 and 2 are task types and 0 is normal, so any other code is neither.
     */
    fun isWatchAdTaskType() = isWatchAdTaskTypeMulti() || isWatchAdTaskTypePoint()
    fun isNormalWatchAdType() = watchAdShowType == 0
    /**
     * Uses exact equality of the counters, so a multi-task entry left at the defaults (0 of 0)
     * already counts as finished.
     */
    fun isWatchAdTaskFinish() = isWatchAdTaskTypeMulti() && currentWatchNum == maxWatchNum


}
