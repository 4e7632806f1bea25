/*
 * Holds one coin-shop product as read from server JSON, with the Gson field names given by
 * SerializedName, plus local fields for selection and countdown timing. The class is Serializable,
 * so a whole item can be handed between components. watchVideoIndex is declared in the class body,
 * so the generated copy and the handwritten equals and hashCode all leave it out, and cloneValue
 * carries it over by hand. activityEndTime combines the server countdown with the local time the
 * item was last refreshed.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every constructor parameter has a default, so an item can be built with no arguments.
 * lastUpdateTime reads the clock at construction unless a value is passed, and the activity end
 * time is measured from it.
 */
data class CoinShopItem(
    /**
     * 商品ID
     */
    @SerializedName("Id")
    var id: Int = 0,
    /**
     * 服务器上商品名字
     */
    @SerializedName("Title")
    val title: String = "",
    /**
     * 服务器商品描述
     */
    @SerializedName("Detail")
    val detail: String = "",
    /**
     * 服务器购买描述
     */
    @SerializedName("Remark")
    val remark: String = "",
    /**
     * 角标提示文案
     */
    @SerializedName("TipStr")
    val tip: String = "",
    /**
     * 活动角标
     */
    @SerializedName("ExtStr")
    var extStr: String = "",
    /**
     * 服务端需要的itemId
     */
    @SerializedName("ShopItemId")
    val shopItemId: Int = 0,
    /**
     * 对应支付的itemId
     */
    @SerializedName("ItemId")
    var itemId: String = "",
    /**
     * 商品类型
     */
    @SerializedName("ShopItemType")
    val shopItemType: Int = 0,
    /**
     * 小红点文案颜色
     */
    @SerializedName("TipColor")
    val tipColor: String = "",
    /**
     * 对应支付的价格
     */
    @SerializedName("Price")
    val price: Double = 0.0,
    /**
     * 是否默认选中
     */
    @SerializedName("IsDfault")
    val isDefault: Boolean = false,
    /**
     * 支付类型
     */
    @SerializedName("ShopPayType")
    var shopPayType: Int = 0,
    /**
     * 商品折扣
     */
    @SerializedName("Percentage")
    var percentage: String = "",
    /**
     * 不同支付对应的itemId
     */
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = ArrayList(),

    @SerializedName("Code")
    var code: Int = 12,
    @SerializedName("CouponRemark")
    var couponRemark: String = "",
    @SerializedName("CouponId")
    var couponId: String = "0",
    /**
     * 金币商品角标
     */
    @SerializedName("ExtIcon")
    var extIconUrl: String = "",
    /**
     * 优惠券角标
     */
    @SerializedName("CouponExtIcon")
    var couponExtIconUrl: String = "",
    /**
     * 是否可以使用优惠券
     */
    @SerializedName("CanUseCoupon")
    val canUseCoupon: Boolean = false,
    /**
     * 礼包埋点
     */
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    @SerializedName("ChargeItemTag")
    val chargeItemTag: String = "",

    /**
     * 活动倒计时，单位秒
     */
    @SerializedName("ActLeftTime")
    val actTime: Long = 0,
    /**
     * 是否需要在曝光的时候判断停留时长
     */
    @SerializedName("NeedExpose")
    var needExpose: Boolean = false,

    /**
     * 埋点信息
     */
    @SerializedName("CostKey")
    val costKey: String = "",

    /**
     * 原价文本
     */
    @SerializedName("OrignGiftMoneyStr")
    val originalGiftMoneyStr: String = "",

    /**
     * 支付自定义参数
     */
    @SerializedName("CustomData")
    val payCustomData: String = "",
    /**
     * 是否选中
     */
    var isSelected: Boolean = false,
    /**
     * 最新更新时间，商品接口倒计时使用
     */
    var lastUpdateTime: Long = System.currentTimeMillis(),
) : Serializable {

    /**
     * 看视频广告得金币的条目在列表中的序号（从 1 起），金币商品为 0
     */
    @SerializedName("WatchVideoIndex")
    var watchVideoIndex: Int = 0

    // Coin products keep the default 0, so only a positive index marks a video-ad entry, and a
    // negative value still counts as a coin item.
    fun isWatchAdVideoItem(): Boolean = watchVideoIndex > 0

    // copy() only duplicates constructor properties, so watchVideoIndex is set on the result here,
    // or the clone of a video-ad entry would read as a coin item. The copy is shallow:
    // correspondingSkuItemList is the same list instance in both objects.
    fun cloneValue(): CoinShopItem = copy().also { it.watchVideoIndex = watchVideoIndex }

    /**
     * 获取活动结束时间
     */
    fun activityEndTime(): Long {
        // actTime is in seconds and lastUpdateTime in milliseconds. A positive countdown gets one
        // extra second before conversion, so lastUpdateTime 10000 with actTime 5 gives 10000 + 6 *
        // 1000 = 16000. With actTime 0 the end time equals lastUpdateTime.
        return lastUpdateTime + (actTime + if (actTime > 0) 1 else 0) * 1000
    }

    // Countdown and local display state (actTime, needExpose, isSelected, lastUpdateTime) are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check runs before the cast, so null or any other type returns false here
        // instead of making the cast below throw.
        if (javaClass != other?.javaClass) return false
        other as CoinShopItem
        // watchVideoIndex is not compared either, so a video-ad entry and a coin item with
        // matching server fields are equal.
        if (id != other.id) return false
        if (title != other.title) return false
        if (detail != other.detail) return false
        if (remark != other.remark) return false
        if (tip != other.tip) return false
        if (extStr != other.extStr) return false
        if (shopItemId != other.shopItemId) return false
        if (itemId != other.itemId) return false
        if (shopItemType != other.shopItemType) return false
        if (tipColor != other.tipColor) return false
        if (price != other.price) return false
        if (isDefault != other.isDefault) return false
        if (shopPayType != other.shopPayType) return false
        if (percentage != other.percentage) return false
        // List equality compares elements pairwise in order, using PaymentCorrespondingSkuItem's
        // own equals.
        if (correspondingSkuItemList != other.correspondingSkuItemList) return false
        if (code != other.code) return false
        if (couponRemark != other.couponRemark) return false
        if (couponId != other.couponId) return false
        if (extIconUrl != other.extIconUrl) return false
        if (couponExtIconUrl != other.couponExtIconUrl) return false
        if (canUseCoupon != other.canUseCoupon) return false
        if (cdTrackPosition != other.cdTrackPosition) return false
        if (chargeItemTag != other.chargeItemTag) return false
        if (costKey != other.costKey) return false
        if (originalGiftMoneyStr != other.originalGiftMoneyStr) return false
        if (payCustomData != other.payCustomData) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds exactly the fields compared in equals with the usual 31 multiplier, so equal items
        // get equal hashes. Several of these fields are var, such as id, itemId, couponId and
        // code. Changing one changes the hash, so an item should not be changed while it is a key
        // in a hash-based collection.
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + detail.hashCode()
        result = 31 * result + remark.hashCode()
        result = 31 * result + tip.hashCode()
        result = 31 * result + extStr.hashCode()
        result = 31 * result + shopItemId
        result = 31 * result + itemId.hashCode()
        result = 31 * result + shopItemType
        result = 31 * result + tipColor.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + shopPayType
        result = 31 * result + percentage.hashCode()
        result = 31 * result + correspondingSkuItemList.hashCode()
        result = 31 * result + code
        result = 31 * result + couponRemark.hashCode()
        result = 31 * result + couponId.hashCode()
        result = 31 * result + extIconUrl.hashCode()
        result = 31 * result + couponExtIconUrl.hashCode()
        result = 31 * result + canUseCoupon.hashCode()
        result = 31 * result + cdTrackPosition.hashCode()
        result = 31 * result + chargeItemTag.hashCode()
        result = 31 * result + costKey.hashCode()
        result = 31 * result + originalGiftMoneyStr.hashCode()
        result = 31 * result + payCustomData.hashCode()
        return result
    }
}
