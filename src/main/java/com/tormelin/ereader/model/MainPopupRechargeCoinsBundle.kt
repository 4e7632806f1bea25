/*
 * Gson model for a recharge popup that offers a coins bundle card, sharing its payment, pay source
 * and track fields with the coin popup.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class MainPopupRechargeCoinsBundle(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Item")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
