package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor that Gson uses; keys missing
 * from the JSON keep these defaults.
 */
data class PopupAdPage(
    @SerializedName("PopInfoList")
    val adList: ArrayList<PopupAd> = ArrayList(),
    @SerializedName("ChargeNdaction")
    val chargeNdaction: String = "",
    /** A recharge offer to show instead of the ads: one of these three at most. */
    @SerializedName("SvipPopInfo")
    val svipPopInfo: MainPopupRechargeSVIP? = null,
    @SerializedName("CoinItemPopInfo")
    val coinItemPopInfo: MainPopupRechargeCoinItem? = null,
    @SerializedName("CoinsBundlePopInfo")
    val coinsBundlePopInfo: MainPopupRechargeCoinsBundle? = null
) : Serializable
