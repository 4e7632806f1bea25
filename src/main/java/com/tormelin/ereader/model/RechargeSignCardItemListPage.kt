package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The sign cards (coins each day for a time) of the recharge screen. */
data class RechargeSignCardItemListPage(
    @SerializedName("Items")
    val itemList: ArrayList<RechargeCoinItem> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
) : Serializable
