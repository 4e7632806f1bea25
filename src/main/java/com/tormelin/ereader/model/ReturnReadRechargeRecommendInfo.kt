/*
 * Describes one recharge recommendation: a title, three nullable item kinds, the payment options
 * with their pay source and tracking position, and an expiry that isEffective checks against the
 * clock on every read.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isEffective scales the seconds stamp by 1000 to match currentTimeMillis, so a stamp of 60 stays
 * effective while the clock reads under 60000 ms, and a stamp of 0 always passes.
 */
data class ReturnReadRechargeRecommendInfo(
    /**
     * 跳转列表标题
     */
    @SerializedName("Title")
    val title: String = "",

    /**
     * 充值跳转类型 （普通）
     */
    @SerializedName("ChargeItem")
    val coinShopItem: CoinShopItem? = null,

    /**
     * BC卡单品
     */
    @SerializedName("CardInfo")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,

    /**
     * 单品类型（SVIP）
     */
    @SerializedName("SvipItem")
    val svipItem: SVIPCardInfo? = null,

    /**
     * 失效时间戳（秒），当前时间超过后弹窗无效，0 表示不限
     */
    @SerializedName("UtcDateTimeStamp")
    val utcDateTimeStamp: Long = 0,

    /**
     * 支付方式列表
     */
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),

    /**
     * 支付渠道
     */
    @SerializedName("PaySource")
    val paySource: String = "",

    /**
     * 埋点
     */
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
): Serializable {
    /**
     * 推荐信息是否有效
     */
    val isEffective: Boolean
        get() = utcDateTimeStamp == 0L || System.currentTimeMillis() < utcDateTimeStamp * 1000
}
