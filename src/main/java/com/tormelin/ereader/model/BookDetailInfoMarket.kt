/*
 * Holds a book's limited-time market offer, mapped by Gson from keys such as Href and Seconds, and
 * Serializable so it can be passed along whole.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailInfoMarket(
    @SerializedName("Href") val link: String = "",
    @SerializedName("Seconds") val countDown: Long = 0,
    @SerializedName("Type") val type: Int = -1,
    @SerializedName("Text") val content: String = "",
    @SerializedName("HrefText") val btnString: String = "",
    @SerializedName("BuyoutPrice") val fixedPriceCoin: String = "",
    @SerializedName("Price") val fixedPriceOriginCoin: String = "",
    @SerializedName("DisCount") val disCount: String = "",//限时优惠折扣
    val lastUpdateTime: Long = System.currentTimeMillis()//最后一次更新时间
) : Serializable {

    companion object {
        const val LIMIT_FREE_BOOK = 1 /*书籍整本限免*/
        const val LIMIT_FREE_CHAPTER = 2 /*章节限免*/
        const val FIXED_PRICE = 3 /*一口价*/
        const val DAILY_COINS_BUNDLE = 4 /*每日礼包*/
    }

    /**
     * Seconds left in the countdown, measured from lastUpdateTime: with Seconds 60 and 15000 ms
     * elapsed, (60000 - 15000) / 1000 gives 45; it goes negative once the time has passed.
     */
    val actTime: Long
        get() = (lastUpdateTime + countDown * 1000 - System.currentTimeMillis()) / 1000
}
