/*
 * Serializable payment method description that Gson fills from capitalized keys, with defaults for
 * absent keys, where code falls back to 12.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymentTypeInfo(
    @SerializedName("ImgUrl")
    val imgUrl: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Code")
    val code: Int = 12,
    @SerializedName("MinMoney")
    val minMoney: Double = 0.0,
    @SerializedName("Tip")
    val tip: String = "",
    @SerializedName("ImgUrlBlack")
    val imgNightUrl: String = "",
    @SerializedName("ThirdPaymentUrl")
    val thirdPaymentUrl: String = "",
    @SerializedName("PmId")
    val pmId: String = "",
    @SerializedName("Payment_Channel")
    val unifiedChannel: String = "",
    val isUnspecified: Boolean = false,
    ) : Serializable
