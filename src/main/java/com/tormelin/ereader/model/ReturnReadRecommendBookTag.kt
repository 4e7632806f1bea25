package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书籍的标签数据结构
 */
data class ReturnReadRecommendBookTag(
        /**
         * 图标
         */
        @SerializedName(value = "Icon")
        val iconUrl: String = "",
        /**
         * 黑色图标
         */
        @SerializedName(value = "IconBlack")
        val iconBlackUrl: String = "",
        /**
         * 标签名称
         */
        @SerializedName(value = "Name")
        val name: String = ""
): Serializable
