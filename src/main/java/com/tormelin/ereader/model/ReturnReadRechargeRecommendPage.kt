/*
 * Pairs a show flag with a recharge recommendation; info stays null when its key is absent, even
 * if isShow is true.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReturnReadRechargeRecommendPage(
    /**
     * 是否显示
     */
    @SerializedName("IsShow")
    val isShow: Boolean = false,

    /**
     * 充值推荐信息
     */
    @SerializedName("TagChargeInfo")
    val info: ReturnReadRechargeRecommendInfo? = null,
): Serializable
