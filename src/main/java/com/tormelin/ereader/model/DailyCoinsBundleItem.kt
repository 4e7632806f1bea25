package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A daily coins bundle (type 3: the super one): the coins at once, the coins of each daily login
 * and for how many days; once bought (expireTime set) the coins got today and the days joined.
 */
data class DailyCoinsBundleItem(
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("AtOnceGet")
    val coinsImmediatelyAvailable: String = "",
    @SerializedName("DailyGet")
    val dailyLoginFreeCoins: String = "",
    @SerializedName("DailyDays")
    val dailyLoginDays: String = "",
    @SerializedName("ExpireTime")
    val expireTime: String? = null,
    @SerializedName("BtnName")
    val btnName: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("BtnTitle")
    val btnTitleC3: String = "",
    @SerializedName("LimitTime")
    val limitTime: Long = 0,
    @SerializedName("GetNum")
    val getNum: Int = 0,
    @SerializedName("OpenDays")
    val openDays: Int = 0,
    @SerializedName("LeftCornerTip")
    val leftCornerTip: String? = null,
) : Serializable
