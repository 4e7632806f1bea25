/*
 * Holds a gift icon, gift effect, author image and author nickname read by Gson from PascalCase
 * JSON keys; absent keys stay empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SendRewardGiftResult(

    @SerializedName("GiftIcon")
    val giftIcon : String = "",

    @SerializedName("GiftEffect")
    val giftEffect : String = "",

    @SerializedName("AuthorImg")
    val authorImg : String = "",

    @SerializedName("AuthorNick")
    val authorNick : String = ""
): Serializable
