package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 阅读页半屏商店数据
 */
data class ChapterPreviewNewShopInfo(
    @SerializedName("Items")
    val itemList: ArrayList<CoinShopItem> = arrayListOf(),
    @SerializedName("ChargeBonusList")
    val dailyCoinsBundleList: ArrayList<CoinShopDailyCoinsBundleItem> = arrayListOf(),
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = "",
    // 定制主题样式
    @SerializedName("PageStyle")
    val pageStyle: Int = 0,
    // B卡信息
    @SerializedName("NewChargeBonusList")
    val newDailyCoinsBundleList: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),
    // B卡和底部币的显示控制，默认都显示
    @SerializedName("ShopEntranceIsShow")
    val shopEntranceIsShow: Boolean = true,
    @SerializedName("HsCollectInfo")
    val halfScreenCollectInfo: String = "",

    //  SVIP信息
    @SerializedName("SvipItem")
    val svipItem: SVIPCardInfo? = null,
) : Serializable
