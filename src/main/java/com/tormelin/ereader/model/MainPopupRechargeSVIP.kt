/*
 * Gson model for a recharge popup that offers an SVIP card, with the same title, payment, pay
 * source and track fields as the coin popups.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class MainPopupRechargeSVIP(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Item")
    val svipItem: SVIPCardInfo? = null,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
