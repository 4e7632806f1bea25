package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 立即开通充值结果: whether the recharge order started from the pay page is paid.
 */
data class RechargeBuyNowRechargeResult(
    @SerializedName("IsPaid")
    val isPaid: Boolean = false,
) : Serializable
