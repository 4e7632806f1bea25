/*
 * Serializable payment SKU entry filled by Gson from capitalized JSON keys; every parameter has a
 * default, so a missing key keeps that default: code stays 12 and the strings stay empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymentCorrespondingSkuItem(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Code")
    val code: Int = 12,
    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("ShopPayType")
    val shopPayType: Int = 0,
    @SerializedName("ExtStr")
    val extStr: String = "",
    @SerializedName("Percentage")
    val percentage: String = "",
    @SerializedName("TipStr")
    val tip: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("BtnText")
    val btnString: String = "",
    @SerializedName("SvipType")
    val svipType: Int = 0,
) : Serializable
