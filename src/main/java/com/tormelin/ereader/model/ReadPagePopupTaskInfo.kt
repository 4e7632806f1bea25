package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 阅读页弹窗任务信息
 */
data class ReadPagePopupTaskInfo(
    @SerializedName("TaskId")
    val taskId: Int = 0,

    @SerializedName("Title")
    val title: String = "",

    @SerializedName("Description")
    val description: String = "",

    @SerializedName("Progress")
    val progress: Int = 0,

    @SerializedName("ProgressAll")
    val progressAll: Int = 0,

    @SerializedName("ActionType")
    val actionType: Int = 0,

    @SerializedName("Link")
    val watchLink: String = "",

    @SerializedName("TaskItemList")
    val taskItemList: ArrayList<ReadPagePopupTaskItem> = arrayListOf(),

    @SerializedName("TaskGainType")
    val taskGainType: Int = 1,

    @SerializedName("BalanceMoney")
    val balanceMoney: Int = 0,

    /**
     * 赠币
     */
    @SerializedName("BalanceGift")
    val balanceGift: Int = 0,

    @SerializedName("BalanceJiFen")
    val balancePoint: Int = 0,

    @SerializedName("ReadTaskRule")
    val ruleStr: String = "",

    @SerializedName("ReadMin")
    val readMin: Int = 0,

    @SerializedName("JiFen")
    val totalPoints: Int = 0,
) : Serializable
