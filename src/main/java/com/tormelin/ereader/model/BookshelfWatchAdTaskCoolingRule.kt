package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架看广告冷却规则, the same keys as the read page's rule.
 */
data class BookshelfWatchAdTaskCoolingRule(
    @SerializedName("IsOpenCooling")
    val enableCooling: Boolean = false,
    @SerializedName("CfgList")
    val coolingConfigList: ArrayList<ReadPageWatchAdTaskCoolingConfig> = arrayListOf(),
) : Serializable
