/*
 * Carries a chapter's preview text and payment details read from JSON, each property bound to a
 * key by SerializedName; nested types hold the foot links, shop screen and buy-now data.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so absent values stay empty, zero or null; only rechargeBuyNowInfo
 * is mutable.
 */
data class ChapterPreviewInfo(
    /** 试读内容 */
    @SerializedName("FewLines")
    val previewContent: String = "",

    /** 解锁所需费用 */
    @SerializedName("ChargeMoney")
    val chargeMoney: Int = 0,

    @SerializedName("FootLinks")
    val footLinkList: ArrayList<ChapterPreviewFootLink> = arrayListOf(),

    /** 跳转充值 */
    @SerializedName("ChargeUrl")
    val chargeUrl: String = "",

    /** 支付所需点数toast */
    @SerializedName("ChargeDesc")
    val chargeDesc: String = "",

    /** 立即购买的文案 */
    @SerializedName("ChargeTip")
    val chargeTip: String = "",

    /** 立即购买的文案二 */
    @SerializedName("ChargeTip2")
    val chargeTip2: String = "",

    @SerializedName("NewShopScreen")
    val newShopInfo: ChapterPreviewNewShopInfo? = null,

    @SerializedName("Separator")
    val supportAuthorStr: String = "",

    /** 立即开通屏购买信息 */
    @SerializedName("ChargeBuyNow")
    var rechargeBuyNowInfo: ChapterPreviewRechargeBuyNowInfo? = null,
) : Serializable
