/*
 * Pairs confirmation content from the item key with Money, GiftMoney and Need values; a missing
 * item key leaves an empty content object, not null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BulkBuyConfirmPage(
    @SerializedName("item")
    val content: BulkBuyConfirmContent = BulkBuyConfirmContent(),

    @SerializedName("Money")
    val money: Int = 0,

    @SerializedName("GiftMoney")
    val giftMoney: Int = 0,

    @SerializedName("Need")
    val need: Int = 0
) : Serializable
