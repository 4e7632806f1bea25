package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A VIP card for sale: its texts, price (needMoney) and whether it shows a corner mark (1). */
data class RechargeVipCardItem(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("NeedMoney")
    val needMoney: String = "",
    @SerializedName("ShowCorner")
    val showCorner: Int = 0,
    @SerializedName("ShopItemId")
    val shopItemId: Int = 0,
    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("CustomData")
    val payCustomData: String = "",
    var isSelected: Boolean = false,
) : Serializable
