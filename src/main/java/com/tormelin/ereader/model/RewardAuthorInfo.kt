/*
 * Holds author display data for a gift page, mapped by Gson from capitalized JSON keys, with
 * empty-string defaults for any key that is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RewardAuthorInfo(
    @SerializedName("Img")
    val img: String = "",

    @SerializedName("Nick")
    val nick: String = "",

    @SerializedName("SubTitle")
    val subTitle: String = "",

    @SerializedName("Tag")
    val tag: String = ""
): Serializable
