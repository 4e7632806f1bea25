/*
 * Holds one paid-membership offer card parsed from JSON by Gson, with each JSON key mapped onto a
 * Kotlin property. Besides the parsed fields, it records a local timestamp, lastUpdateTime, which
 * activityEndTime combines with the remaining activity seconds to give an absolute end time in
 * milliseconds. The equals and hashCode overrides use the same sixteen fields, so cards holding
 * the same offer content compare equal even when fetched at different moments.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * so keys missing from the JSON keep these defaults and lastUpdateTime is stamped when the object
 * is created.
 */
data class SVIPCardInfo(
    @SerializedName(value = "Id")
    val id: Int = 0,
    @SerializedName(value = "Title")
    val title: String = "",
    @SerializedName(value = "OriginalTitle")
    val originalTitle: String = "",
    @SerializedName(value = "CornerMark")
    val tipStr: String = "",
    @SerializedName(value = "ActLeftTime")
    val actTime: Long = 0,
    @SerializedName(value = "NeedExpose")
    var needExpose: Boolean = true,
    @SerializedName(value = "CostKey")
    val costKey: String = "",
    @SerializedName(value = "RuleText")
    val ruleText: String = "",
    @SerializedName(value = "ShopItem")
    val shopItemId: Int = 0,
    @SerializedName(value = "ItemId")
    val itemId: String = "",
    @SerializedName(value = "AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName(value = "Code")
    var code: Int = 12,
    @SerializedName(value = "Price")
    val price: Double = 0.0,
    @SerializedName(value = "BtnText")
    val btnString: String = "",
    @SerializedName(value = "SubTitle")
    val subTitle: String = "",
    @SerializedName(value = "SvipType")
    val svipType: Int = 0,
    @SerializedName(value = "TrackPosition")
    val cdTrackPosition: String = "",
    @SerializedName(value = "CustomData")
    val payCustomData: String = "",
    var lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {

    /**
     * actTime is treated as seconds and lastUpdateTime as epoch milliseconds. For example,
     * lastUpdateTime 1_000_000 and actTime 5 give 1_000_000 + 6 * 1000 = 1_006_000, while actTime
     * 0 returns lastUpdateTime unchanged.
     */
    fun activityEndTime(): Long {
        // a positive remaining time gets one extra second
        return lastUpdateTime + (actTime + if (actTime > 0) {
            1
        } else {
            0
        }) * 1000
    }

    /**
     * 限免类商品
     */
    fun isFree(): Boolean {
        // Only svipType 1 counts as a free offer, so the default value 0 is treated as not free.
        return svipType == 1
    }

    // actTime, needExpose and lastUpdateTime are left out of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing the runtime classes rejects null and any subclass instance.
        if (javaClass != other?.javaClass) return false

        other as SVIPCardInfo

        if (id != other.id) return false
        if (title != other.title) return false
        if (originalTitle != other.originalTitle) return false
        if (tipStr != other.tipStr) return false
        if (costKey != other.costKey) return false
        if (ruleText != other.ruleText) return false
        if (shopItemId != other.shopItemId) return false
        if (itemId != other.itemId) return false
        if (correspondingSkuItemList != other.correspondingSkuItemList) return false
        if (code != other.code) return false
        if (price != other.price) return false
        if (btnString != other.btnString) return false
        if (subTitle != other.subTitle) return false
        if (svipType != other.svipType) return false
        if (cdTrackPosition != other.cdTrackPosition) return false
        if (payCustomData != other.payCustomData) return false

        return true
    }

    /**
     * Uses the same fields in the same order as equals, so cards that are equal also hash equally.
     * Because code is a var, changing it alters the hash while the card sits in a hash-based
     * collection.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + originalTitle.hashCode()
        result = 31 * result + tipStr.hashCode()
        result = 31 * result + costKey.hashCode()
        result = 31 * result + ruleText.hashCode()
        result = 31 * result + shopItemId
        result = 31 * result + itemId.hashCode()
        result = 31 * result + correspondingSkuItemList.hashCode()
        result = 31 * result + code
        result = 31 * result + price.hashCode()
        result = 31 * result + btnString.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + svipType
        result = 31 * result + cdTrackPosition.hashCode()
        result = 31 * result + payCustomData.hashCode()
        return result
    }
}
