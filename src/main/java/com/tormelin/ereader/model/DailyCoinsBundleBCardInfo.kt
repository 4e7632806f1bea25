/*
 * Holds one B-card offer (code 12 by default) as Gson builds it from the JSON keys in each
 * @SerializedName, and is Serializable so the whole object can be stored or passed as one value.
 * Every constructor parameter has a default, so a card can be built from partial JSON.
 * lastUpdateTime has no serialized name and defaults to the moment the instance is created.
 * activityEndTime adds the server's remaining-seconds countdown to that moment, so the deadline
 * stays fixed while the local clock runs. equals and hashCode are written by hand over the same
 * field subset, so two snapshots of one card taken at different times can compare equal.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The generated copy, toString and componentN functions still cover every constructor property,
 * including lastUpdateTime and the fields that equals skips.
 */
data class DailyCoinsBundleBCardInfo(
//    梦签b 12卡信息
    @SerializedName("CardId")
    var id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ShopItemId")
    val shopItemId: Int = 0,
    @SerializedName("ItemId")
    var itemId: String = "",//商品id

    @SerializedName("Total")
    val total: Int = 0,//本月总额（应去除已领）
    @SerializedName("TotalOrgin")
    val totalOrigin: Int = 0,
    @SerializedName("AtOnceGetMoney")
    val atOnceGetMoney: Int = 0,//即时获币
    @SerializedName("AtOnceGetGift")
    val atOnceGetGift: Int = 0,//即时获梦想值
    @SerializedName("AtOnceGetGiftOrgin")
    val atOnceGetGiftOrigin: Int = 0,//原价获得
    @SerializedName("ExtPercent")
    val extPercent: String = "",//梦想值翻倍
    @SerializedName("FinalMonthGetGift")
    val finalMonthGetGift: Int = 0,//终身累计获得梦想值附加梦想值
    @SerializedName("FinalMonthGetGiftOrgin")
    val finalMonthGetGiftOrigin: Int = 0,//终身累计获得梦想值，按原梦想值
    @SerializedName("HasBuy")
    val hasBuy: Boolean = false,//是否点购买过

//    卡片根据此字段变化不同颜色
    @SerializedName("ColorStyle")
    val cardType: Int = 0,//卡片颜色
    @SerializedName("CanSignDays")
    val canSignDays: Int = 0,//剩余可领取天数
    @SerializedName("ActLeftTime")
    val actTime: Long = 0,//剩余秒数
    @SerializedName("IsTla")
    var isTla: Boolean = false,//是否为TLA
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),//对应TLA的SKU列表
    @SerializedName("Code")
    var code: Int = 12,//12对应B卡
    @SerializedName("ExtCardRewards")
    var extCardRewards: ArrayList<ExtCardRewards> = arrayListOf(),// 附加礼物
    @SerializedName("Price")
    val price: Double = 0.0,
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("TotalStr")
    val totalStr: String = "",
    @SerializedName("TotalOrginStr")
    val totalOriginStr: String = "",
    @SerializedName("AtOnceGetMoneyStr")
    val atOnceGetMoneyStr: String = "",
    @SerializedName("AtOnceGetGiftStr")
    val atOnceGetGiftStr: String = "",
    @SerializedName("AtOnceGetGiftOrginStr")
    val atOnceGetGiftOriginStr: String = "",
    @SerializedName("FinalMonthGetGiftStr")
    val finalMonthGetGiftStr: String = "",
    @SerializedName("FinalMonthGetGiftOrginStr")
    val finalMonthGetGiftOriginStr: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    @SerializedName("NeedExpose")
    var needExpose: Boolean = false,//是否需要上报曝光
    @SerializedName("CostKey")
    val costKey: String = "",//付费收银台key
    @SerializedName("CustomData")
    val payCustomData: String = "",//自定义数据
    var lastUpdateTime: Long = System.currentTimeMillis(),
) : Serializable{
    // Gives the absolute end in epoch milliseconds, with one extra second whenever time is left:
    // lastUpdateTime 1_000_000 and actTime 59 give 1_000_000 + 60 * 1000 = 1_060_000. With actTime
    // 0 it returns lastUpdateTime itself. The multiply is done on Long, so large second counts do
    // not overflow Int.
    fun activityEndTime() = lastUpdateTime + (actTime+(if (actTime>0) 1 else 0)).times(1000)

    // actTime, needExpose, costKey and lastUpdateTime are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check only rejects null and objects of another type, and it
        // lets the cast below be unchecked.
        if (javaClass != other?.javaClass) return false
        other as DailyCoinsBundleBCardInfo
        // Fields are compared in declaration order, and the cheap Int ids come first so most
        // unequal cards return early.
        if (id != other.id) return false
        if (title != other.title) return false
        if (shopItemId != other.shopItemId) return false
        if (itemId != other.itemId) return false
        if (total != other.total) return false
        if (totalOrigin != other.totalOrigin) return false
        if (atOnceGetMoney != other.atOnceGetMoney) return false
        if (atOnceGetGift != other.atOnceGetGift) return false
        if (atOnceGetGiftOrigin != other.atOnceGetGiftOrigin) return false
        if (extPercent != other.extPercent) return false
        if (finalMonthGetGift != other.finalMonthGetGift) return false
        if (finalMonthGetGiftOrigin != other.finalMonthGetGiftOrigin) return false
        if (hasBuy != other.hasBuy) return false
        if (cardType != other.cardType) return false
        if (canSignDays != other.canSignDays) return false
        if (isTla != other.isTla) return false
        // ArrayList equality is element by element in order, so the same SKUs in another order
        // count as different, and the result depends on the equals of PaymentCorrespondingSkuItem.
        if (correspondingSkuItemList != other.correspondingSkuItemList) return false
        if (code != other.code) return false
        // extCardRewards is compared the same way and relies on the equals of ExtCardRewards.
        if (extCardRewards != other.extCardRewards) return false
        if (price != other.price) return false
        if (remark != other.remark) return false
        if (totalStr != other.totalStr) return false
        if (totalOriginStr != other.totalOriginStr) return false
        if (atOnceGetMoneyStr != other.atOnceGetMoneyStr) return false
        if (atOnceGetGiftStr != other.atOnceGetGiftStr) return false
        if (atOnceGetGiftOriginStr != other.atOnceGetGiftOriginStr) return false
        if (finalMonthGetGiftStr != other.finalMonthGetGiftStr) return false
        if (finalMonthGetGiftOriginStr != other.finalMonthGetGiftOriginStr) return false
        if (cdTrackPosition != other.cdTrackPosition) return false
        if (payCustomData != other.payCustomData) return false
        return true
    }

    // Combines exactly the fields that equals compares, in the same order, so equal cards always
    // hash alike; a field added to one method must be added to the other. Each step multiplies the
    // running value by 31 and adds the next field's hash, and Int overflow simply wraps around.
    override fun hashCode(): Int {
        // Int fields are added directly as their own hash, starting from id.
        var result = id
        result = result * 31 + title.hashCode()
        result = result * 31 + shopItemId
        result = result * 31 + itemId.hashCode()
        result = result * 31 + total
        result = result * 31 + totalOrigin
        result = result * 31 + atOnceGetMoney
        result = result * 31 + atOnceGetGift
        result = result * 31 + atOnceGetGiftOrigin
        result = result * 31 + extPercent.hashCode()
        result = result * 31 + finalMonthGetGift
        result = result * 31 + finalMonthGetGiftOrigin
        // Boolean.hashCode yields 1231 for true and 1237 for false, so a flag flip always changes
        // the sum.
        result = result * 31 + hasBuy.hashCode()
        result = result * 31 + cardType
        result = result * 31 + canSignDays
        result = result * 31 + isTla.hashCode()
        result = result * 31 + correspondingSkuItemList.hashCode()
        result = result * 31 + code
        result = result * 31 + extCardRewards.hashCode()
        // Double.hashCode is taken from the bit pattern of the price.
        result = result * 31 + price.hashCode()
        result = result * 31 + remark.hashCode()
        result = result * 31 + totalStr.hashCode()
        result = result * 31 + totalOriginStr.hashCode()
        result = result * 31 + atOnceGetMoneyStr.hashCode()
        result = result * 31 + atOnceGetGiftStr.hashCode()
        result = result * 31 + atOnceGetGiftOriginStr.hashCode()
        result = result * 31 + finalMonthGetGiftStr.hashCode()
        result = result * 31 + finalMonthGetGiftOriginStr.hashCode()
        result = result * 31 + cdTrackPosition.hashCode()
        result = result * 31 + payCustomData.hashCode()
        return result
    }
}
