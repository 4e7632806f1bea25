package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 一口价弹窗信息
 */

data class FixedPriceDialogInfo(
    @SerializedName("Tips")
    val subTitle: String = "",              // 副标题
    @SerializedName("Origin_Coin")
    val fixedPriceOriginCoins: String = "",  // 原价
    @SerializedName("Coins")
    val fixedPriceCoins: String = "",       // 一口价
    @SerializedName("DiscountStr")
    val discountStr: String = "",           // 优惠描述
    @SerializedName("Status")
    val status: Int = 0,
    @SerializedName("Href")
    val buyLink: String = "",               // 购买链接
    @SerializedName("BtnStr")
    val buyBtnStr: String = "",             // 按钮名字
    @SerializedName("ToChargeLink")
    val toMoreReChargeLink: String = "",    // 更多充值
    @SerializedName("UserCoins")
    val userBalanceCoin: Int = 0,           // 用户币
    @SerializedName("GiftMoney")
    val userBalanceGift: Int = 0,           // 赠送币
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable {
}
