package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 金币商城页面数据
 */
data class CoinShopPage(
    @SerializedName("Items")
    var itemList: ArrayList<CoinShopItem> = arrayListOf(),
    @SerializedName("RemainingTime")
    val remainingTime: Long = 0,
    @SerializedName("ChargeBonusList")
    val dailyCoinsBundleList: ArrayList<CoinShopDailyCoinsBundleItem> = arrayListOf(),
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("CouponNumRemark")
    val couponNumRemark: String = "",
    @SerializedName("HasCoupon")
    val hasCoupon: Boolean = false,
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("NewChargeBonusList")
    val newBonusCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),
    @SerializedName("SvipItems")
    val svipItems: ArrayList<SVIPCardInfo> = arrayListOf(),
    @SerializedName("MsgInfos")
    val marquee: ArrayList<MarqueeMsg> = arrayListOf()
) : Serializable
