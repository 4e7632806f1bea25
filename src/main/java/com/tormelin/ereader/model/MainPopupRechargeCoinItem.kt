/*
 * Gson model for a recharge popup that offers one coin shop item with its title, payment options,
 * pay source and track position.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class MainPopupRechargeCoinItem(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Item")
    val coinShopItem: CoinShopItem? = null,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
