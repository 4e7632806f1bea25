/*
 * Maps three JSON keys through Gson into a Serializable value; because every parameter has a
 * default, absent keys leave false, 0 and false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportReadingTimeReturnRead(
    /**
     * 是否显示
     */
    @SerializedName("IsShow")
    val isShow: Boolean = false,

    /**
     * 显示类型
     */
    @SerializedName("ShowType")
    val showType: Int = 0,

    /**
     * 是否有奖励列表
     */
    @SerializedName("HasRewardList")
    val hasRewardList: Boolean = false
): Serializable
