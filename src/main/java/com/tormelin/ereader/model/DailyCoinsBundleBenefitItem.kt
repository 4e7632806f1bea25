/*
 * Maps a JSON item that pairs an icon URL with a title, each defaulting to an empty string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DailyCoinsBundleBenefitItem(
    @SerializedName("IconUrl")
    val iconUrl: String = "",
    @SerializedName("Title")
    val title: String = ""
) : Serializable
