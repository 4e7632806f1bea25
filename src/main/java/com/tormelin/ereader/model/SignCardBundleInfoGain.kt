/*
 * Carries five integer values that Gson reads from the JSON keys named in each SerializedName
 * annotation.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, keys missing from the JSON leave that value at zero.
 */
data class SignCardBundleInfoGain(
    @SerializedName("BuyNum") val buyNum: Int = 0,
    @SerializedName("ExtBonusNum") val extBonusNum: Int = 0,
    @SerializedName("Days") val days: Int = 0,
    @SerializedName("AtOnceGetGift") val atOnceGetGift: Int = 0,
    @SerializedName("DailyGetGift") val dailyGetGift: Int = 0,
) : Serializable
