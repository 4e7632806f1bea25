package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 积分信息结构
 */
data class ReturnReadRecommendPointInfo(
        /**
         * 标题
         */
        @SerializedName(value = "Title")
        val title: String = "",
        /**
         * 副标题
         */
        @SerializedName(value = "SubTitle")
        val subTitle: String = "",
        /**
         * 积分说明
         */
        @SerializedName(value = "AddReward")
        val rewardTip: String = "",
        /**
         * 中间按钮点击跳转链接
         */
        @SerializedName(value = "Link")
        val link: String = "",
        /**
         * 积分详细
         */
        @SerializedName(value = "Reward")
        val rewardInfoList: ArrayList<ReturnReadRecommendRewardInfo> = arrayListOf(),
): Serializable
