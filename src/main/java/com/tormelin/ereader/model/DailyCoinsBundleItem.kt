package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One daily coins bundle of the bundle page; type 3 is the super bundle. expireTime is set once the
 * bundle is bought; limitTime is the offer's seconds left.
 */
data class DailyCoinsBundleItem(
    @SerializedName("Type") val type: Int = 0,
    @SerializedName("AtOnceGet") val coinsImmediatelyAvailable: Int = 0,
    @SerializedName("DailyGet") val dailyLoginFreeCoins: Int = 0,
    @SerializedName("Days") val dailyLoginDays: Int = 0,
    @SerializedName("ExpireTime") val expireTime: String? = null,
    @SerializedName("BtnName") val btnName: String = "",
    @SerializedName("SubTitle") val subTitle: String = "",
    @SerializedName("BtnTitle") val btnTitleC3: String = "",
    @SerializedName("LimitTime") val limitTime: Long = 0L,
    @SerializedName("GetNum") val getNum: Int = 0,
    @SerializedName("OpenDays") val openDays: Int = 0,
    @SerializedName("LeftCornerTip") val leftCornerTip: String? = null,
) : Serializable
