package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * popup task page
 */
data class ReadPagePopupTaskPage(

    @SerializedName("BalanceMoney")
    val balanceMoney: Int = 0,

    /**
     * 赠币
     */
    @SerializedName("BalanceGift")
    val balanceGift: Int = 0,

    @SerializedName("BalanceJiFen")
    val balancePoint: Int = 0,

    @SerializedName("Video3TaskInfo")
    val watchAdTask: ReadPagePopupTaskInfo = ReadPagePopupTaskInfo(),

    @SerializedName("ReadTaskInfo")
    val readTask: ReadPagePopupTaskInfo? = null,
) : Serializable
