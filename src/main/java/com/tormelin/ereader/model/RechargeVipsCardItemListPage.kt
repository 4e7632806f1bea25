package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The VIP cards of the recharge screen. */
data class RechargeVipsCardItemListPage(
    @SerializedName("Items")
    val itemList: ArrayList<RechargeVipCardItem> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
) : Serializable
