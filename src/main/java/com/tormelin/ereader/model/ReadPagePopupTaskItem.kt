package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 任务列表的一项
 */
data class ReadPagePopupTaskItem(
    @SerializedName("Id")
    val id: Int = 0,

    /** 已完成 */
    @SerializedName("HasFinished")
    var hasWatched: Boolean = false,

    @SerializedName("HasGetReward")
    var hasGetReward: Boolean = false,

    @SerializedName("NeedValue")
    val needValue: Int = 0,

    @SerializedName("GetJiFen")
    val canGetPoint: Int = 0,

    @SerializedName("TaskGainType")
    val taskGainType: Int = 1,
) : Serializable
