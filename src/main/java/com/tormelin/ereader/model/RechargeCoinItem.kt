package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A pack (or card) of the recharge screen. shopPayType 5 marks the Huawei store's item, whose id
 * the item of equal price keeps as hwItemId.
 */
data class RechargeCoinItem(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Detail")
    val detail: String = "",
    @SerializedName("ShopItemId")
    val shopItemId: Int = 0,
    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("Price")
    val price: Double = 0.0,
    @SerializedName("ShopPayType")
    val shopPayType: Int = 0,
    @SerializedName("CustomData")
    val payCustomData: String = "",
    var hwItemId: String = "",
) : Serializable
