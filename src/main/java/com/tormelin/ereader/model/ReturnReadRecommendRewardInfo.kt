package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 积分具体的数据结构
 */
data class ReturnReadRecommendRewardInfo(
        /**
         * 积分具体的名称
         */
        @SerializedName(value = "Name")
        val name: String = "",
        /**
         * 积分具体解释
         */
        @SerializedName(value = "Remark")
        val remark: String = "",
        /**
         * 图标
         */
        @SerializedName(value = "Img")
        val imgUrl: String = "",
): Serializable
