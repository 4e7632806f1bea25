/*
 * Describes one daily-coins bundle tier in the coin shop, filled by Gson from capitalized JSON
 * keys: display texts, a price, store item identifiers and a status code. The item to buy can come
 * from two places, the AllItemIdList entries or the single ShopItem value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * The properties id, itemId and code are var, so they can be reassigned after parsing. When the
 * JSON omits them, code is 12 and type is 2. Each instance gets its own empty ArrayList.
 */
data class CoinShopDailyCoinsBundleItem(
    @SerializedName("Id")
    var id: Int = 0,
    @SerializedName("BtnTitle")
    val btnTitle: String = "",
    @SerializedName("AllGetCoins")
    val coinsAllGet: String = "",           // x天共可领取
    @SerializedName("AtOnceGet")
    val coinsImmediatelyAvailable: String = "",   // 立即到账
    @SerializedName("DailyGet")
    val coinsDailyGet: String = "",         // 每日可领取
    @SerializedName("Tip")
    val tip: String = "",
    @SerializedName("Type")
    val type: Int = 2,
    @SerializedName("ItemId")
    var itemId: String = "",
    @SerializedName("ShopItem")
    val shopItemId: String = "",            // AllItemIdList是空时取这个值
    @SerializedName("Price")
    val price: Double = 0.0,
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName("Code")
    var code: Int = 12,                 // 1缺少商店资料，2缺少价格，11卡单，12正常
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",       // 统计打点需要，方便后台快速定位是哪个档位
    @SerializedName("CustomData")
    val payCustomData: String = "",
) : Serializable
