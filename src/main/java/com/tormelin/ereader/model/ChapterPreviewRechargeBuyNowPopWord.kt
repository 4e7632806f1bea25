/*
 * Carries the display texts for the chapter-preview buy-now popup, each read by Gson from its
 * capitalized JSON key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field defaults to an empty string when its key is absent from the JSON.
 */
data class ChapterPreviewRechargeBuyNowPopWord(
    @SerializedName("BatchBuyFavourable")
    val batchBuyFavourable: String = "",    // 当前批量购买立省50书币
    @SerializedName("BatchBuyStart")
    val batchBuyStart: String = "", // 限时优惠，自动购买此书后续少于5章内容，立省50书币
    @SerializedName("PopBuyNowNoDeduction")
    val popBuyNowNoDeduction: String = "",  // 多充值50书币，此后免费看10章
    @SerializedName("PopRule")
    val popRule: String = "",   // 若价格有变动，将按照最低支付的价格进行支付
) : Serializable
