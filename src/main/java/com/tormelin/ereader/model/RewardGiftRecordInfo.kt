/*
 * Holds one gift record that Gson reads from JSON keys such as GiftIcon and SentCount; every field
 * is a String that defaults to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * sentCount is a String too, so code that counts gifts has to parse it.
 */
data class RewardGiftRecordInfo(
    @SerializedName("GiftIcon")
    val giftIcon: String = "",
    @SerializedName("GiftTitle")
    val giftTitle: String = "",
    @SerializedName("Nick")
    val nick: String = "",
    @SerializedName("UserImg")
    val userImg: String = "",
    @SerializedName("SentCount")
    val sentCount: String = "",
    @SerializedName("SentStr")
    val sentStr: String = ""
) : Serializable
