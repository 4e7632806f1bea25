package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description  续购书籍组信息
 */
data class BulkBuyInfo(
    @SerializedName("AutoID")
    val autoId: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Value")
    var value: String = "",
    @SerializedName("Discount")
    val discount: String = "",
    @SerializedName("Coin")
    val coin: Int = 0,
    @SerializedName("Origin_Coin")
    val originCoin: Int = 0,
    @SerializedName("BatchBuyStatus")
    val batchBuyStatus: Int = 0,//续费选项投放状态
    @SerializedName("BtnTextFirstLine")
    val btnTextFirstLine: String = "",
    @SerializedName("BtnTextSecondText")
    val btnTextSecondText: String = "",
    @SerializedName("ChargeUrl")
    val chargeUrl: String = "",//充值地址
    @SerializedName("IsDefault")
    var isDefault: Boolean = false,
    @SerializedName("IsHot")
    var isHot: Int = 0,//是否为热销
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
) : Serializable
