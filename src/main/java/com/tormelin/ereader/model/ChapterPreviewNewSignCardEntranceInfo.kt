package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 签到卡信息
 */
data class ChapterPreviewNewSignCardEntranceInfo(
    @SerializedName("ShowSignCardPop")
    val showSignCardPop: Boolean = false,//是否展示签到卡入口
    @SerializedName("HasExtraReward")
    val hasExtraReward: Boolean = false,//是否有额外奖励
) : Serializable
