/*
 * Gson model for a chapter-end paid offer: payment methods, pay source, title, up to three
 * optional offer items (coin item, card and SVIP item), tracking position and an optional expiry
 * in seconds. equals and hashCode cover every field except the expiry, so offers that differ only
 * in expiry match. updateRechargeExposure changes the offer items in place and marks as exposed
 * whichever items carry the given costKey.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterEndTagChargeInfo(
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ChargeItem")
    val coinShopItem: CoinShopItem? = null,
    @SerializedName("CardInfo")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,
    @SerializedName("SvipItem")
    val svipItem: SVIPCardInfo? = null,
    @SerializedName("UtcDateTimeStamp")
    val utcDateTimeStamp: Long = 0L,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
): Serializable {

    // utcDateTimeStamp is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChapterEndTagChargeInfo

        // paymentList is compared element by element through PaymentTypeInfo's equals.
        if (paymentList != other.paymentList) return false
        if (paySource != other.paySource) return false
        if (title != other.title) return false
        if (coinShopItem != other.coinShopItem) return false
        if (cardInfo != other.cardInfo) return false
        if (svipItem != other.svipItem) return false
        if (cdTrackPosition != other.cdTrackPosition) return false
        return true
    }

    override fun hashCode(): Int {
        var result = paymentList.hashCode()
        result = 31 * result + paySource.hashCode()
        result = 31 * result + title.hashCode()
        // Null items contribute 0, which keeps this consistent with equals, where two nulls
        // compare equal.
        result = 31 * result + (coinShopItem?.hashCode() ?: 0)
        result = 31 * result + (cardInfo?.hashCode() ?: 0)
        result = 31 * result + (svipItem?.hashCode() ?: 0)
        result = 31 * result + cdTrackPosition.hashCode()
        return result
    }

    fun isEffective() : Boolean {
        // Same rule as the recommendation: zero never expires; otherwise the stamp in seconds
        // times 1000 must be later than the millisecond clock.
        return utcDateTimeStamp == 0L || System.currentTimeMillis() < utcDateTimeStamp * 1000
    }

    /**
     * Each of the three items is checked on its own, and any item that still needs exposure and
     * carries this costKey is cleared and stamped with the current time. A repeated call with the
     * same key therefore changes nothing, and items with other keys stay untouched.
     */
    fun updateRechargeExposure(costKey: String) {
        coinShopItem?.let {
            if (it.needExpose && it.costKey == costKey) {
                // The writes go to the item object itself, so every holder of this offer sees the
                // new exposure state.
                coinShopItem.needExpose = false
                coinShopItem.lastUpdateTime = System.currentTimeMillis()
            }
        }
        cardInfo?.let {
            if (it.needExpose && it.costKey == costKey) {
                cardInfo.needExpose = false
                cardInfo.lastUpdateTime = System.currentTimeMillis()
            }
        }
        svipItem?.let {
            if (it.needExpose && it.costKey == costKey) {
                svipItem.needExpose = false
                svipItem.lastUpdateTime = System.currentTimeMillis()
            }
        }

    }
}
