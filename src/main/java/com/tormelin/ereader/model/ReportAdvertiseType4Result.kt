package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 广告回传 4中任务类型的回传
 */
data class ReportAdvertiseType4Result(
    @SerializedName("ExtraAd") val extraAd : ReceiveTaskPointRewardExtraAd? = null
) : Serializable
