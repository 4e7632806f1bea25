package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The coin packs of the recharge screen. */
data class RechargeCoinItemListPage(
    @SerializedName("Items")
    var itemList: ArrayList<RechargeCoinItem>? = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
) : Serializable
