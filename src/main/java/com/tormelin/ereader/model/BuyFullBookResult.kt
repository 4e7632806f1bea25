package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description  单本书购结果
 */
data class BuyFullBookResult(
    @SerializedName("downloadUrl")
    val downloadUrl: String = "",
    @SerializedName("imgUrl")
    val imageUrl: String = "",
    @SerializedName("linkUrl")
    val linkUrl: String = "",
    @SerializedName("money")
    val money: Int = 0,
    @SerializedName("giftMoney")
    val giftMoney: Int = 0,
    @SerializedName("need")
    val need: Int = 0,
) : Serializable
