/*
 * Models the server's chapter-purchase prompt response as Gson-mapped fields: balances, price,
 * popup type, discounts, coupon, ad, sign card and fixed-price details. Every parameter has a
 * default, so the class can be built with no arguments and absent keys keep usable values. Its one
 * behavior toggles auto-buy, writing either to the nested half-screen item or to the top-level
 * status depending on uiType.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * isMoneyEnough comes from the response and is not computed from money, giftMoney and need here;
 * isNewbieStatus has no SerializedName, so Gson matches it by property name.
 */
data class ChapterPreviewPage(
    @SerializedName("Money")
    val money: Int = 0,
    @SerializedName("GiftMoney")
    val giftMoney: Int = 0,
    @SerializedName("Need")
    val need: Int = 0, // 购买章节所需的帕币
    @SerializedName("IsMoneyEnough")
    val isMoneyEnough: Boolean = false,
    @SerializedName("DownloadUrl")
    val downloadUrl: String = "",
    @SerializedName("Type")
    val type: Int = 0, // 当前查询的购买章节类型
    @SerializedName("ForAmountNotEnough")
    val previewInfo: ChapterPreviewInfo = ChapterPreviewInfo(),
    @SerializedName("Message")
    val message: String = "",
    @SerializedName("PandaMulityWMLInfoList")
    val discountInfoList: ArrayList<ChapterDiscountInfo> = arrayListOf(),
    // 状态是指自动购买 Eg. Status 1 = 自动购买
    @SerializedName("Status")
    var autoBulkBuyStatus: Int = 0,
    // 弹窗类型，Eg. LockType = 3 -> 余额不足弹窗
    @SerializedName("LockType")
    val lockType: Int = 0,
    @SerializedName("ChapterExclusivelyGiftResponse")
    val chapterCouponInfo: ChapterPreviewCouponInfo = ChapterPreviewCouponInfo(),
    @SerializedName("AdmobAdNew")
    val previewAd: ChapterPreviewAd? = null,
    // 新版今日签到卡信息
    @SerializedName("NewSignCardEntranceInfo")
    val newSignCardEntranceInfo: ChapterPreviewNewSignCardEntranceInfo? = null,
    @SerializedName("SpeedDescriptionNew")
    val sneakPreview: ChapterPreviewSneakPreview? = null,
    // 商品UI类型；1新版半屏UI、2旧版UI
    @SerializedName("UiType")
    val uiType: Int = 0,
    @SerializedName("HalfScreenItem")
    val halfScreenItem: ChapterPreviewNewHalfScreenInfo? = null,
    // 一口价信息
    @SerializedName("WholeBookBuyInfo")
    val fixedPriceBuyInfo: ChapterPreviewFixedPriceInfo? = null,
    // 当前章节是否一口价
    @SerializedName("IsWholeBookBuy")
    val isFixedPriceBuy: Boolean = false,
    // 用户分组
    @SerializedName("UserGroup")
    val userGroup: Int = 1,

    // 是否为新手状态、true 表示是新手
    var isNewbieStatus: Boolean = false
) : Serializable {

    // Mutates this instance in place, so readers must check the status field that matches the
    // current uiType.
    fun switchAutoBulkBuyStatus() {
        if (uiType == 1) { //新版自动购买状态切换
            // If halfScreenItem or autoSubscribeNext is null, nothing changes, and there is no
            // fallback to autoBulkBuyStatus.
            halfScreenItem?.let {

                // status 0-还没开启  1-已开启
                it.autoSubscribeNext?.apply {
                    // Only 0 turns on; any other value, for example 2, becomes 0.
                    if (status == 0) {
                        status = 1
                    } else {
                        status = 0
                    }
                }
            }
        } else { //旧版自动购买状态切换
            // Same rule as above: 0 becomes 1 and any other value becomes 0.
            if (autoBulkBuyStatus == 0) {
                autoBulkBuyStatus = 1
            } else {
                autoBulkBuyStatus = 0
            }
        }
    }
}
