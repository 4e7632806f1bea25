/*
 * Holds a recharge prompt read from JSON by Gson, with each field filled from the key in its
 * SerializedName annotation, so BalanceNotEnough fills title and LockNeedCoins fills subTitle.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and a key missing from
 * the JSON leaves its field at that default; for example, userBalanceCoin stays 0.
 */
data class ReadPageRechargePage(
    @SerializedName("NewShopScreen")
    val newShopInfo: ChapterPreviewNewShopInfo = ChapterPreviewNewShopInfo(),
    @SerializedName("IsMoneyEnough")
    val isMoneyEnough: Boolean = false,
    @SerializedName("BalanceNotEnough")
    val title: String = "",
    @SerializedName("LockNeedCoins")
    val subTitle: String = "",
    @SerializedName("GiftMoney")
    val userBalanceGift: Int = 0,
    @SerializedName("Money")
    val userBalanceCoin: Int = 0,
    @SerializedName("UserGroup")
    val userGroup: Int = 0,
) : Serializable
