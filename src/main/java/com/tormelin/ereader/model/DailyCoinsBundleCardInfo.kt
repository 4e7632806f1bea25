/*
 * Maps one JSON card entry through Gson, where keys absent from the JSON keep the defaults shown.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The key "NoCardTip" fills notSubscribedHint and "HasGet" fills hasSubscribed, so match the JSON
 * by key rather than by property name.
 */
data class DailyCoinsBundleCardInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("NoCardTip")
    val notSubscribedHint: String = "",
    @SerializedName("HasGet")
    val hasSubscribed: Boolean = false,
    @SerializedName("CoinsValue")
    val coinsValue: Int = 0,
    @SerializedName("FreeCoinsValue")
    val freeCoinsValue: Int = 0,
    @SerializedName("AvailableTime")
    val availableTime: String = ""
) : Serializable
