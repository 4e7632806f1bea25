package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description 整本续购弹窗book信息
 */
data class BulkBuyInfoPage(
    @SerializedName("FreeMessage")
    val freeMessage: String = "",
    @SerializedName("UserCoins")
    val userCoins: Int = 0,
    @SerializedName("GiftMoney")
    val giftMoney: Int = 0,
    @SerializedName("BatchBuyTypeList")
    val bulkBuyInfoList: ArrayList<BulkBuyInfo> = arrayListOf(),
    @SerializedName("Status")
    var status: Int = 0,
    @SerializedName("UserGroup")
    var userGroup: Int = 0
) : Serializable
