/*
 * Holds one font entry that Gson reads from JSON under the SerializedName keys; isDownloading has
 * no key, so it is mutable local state that starts false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class Font(
    @SerializedName("FontId")
    val fontId: Int = 0,
    @SerializedName("FontName")
    val fontName: String = "",
    @SerializedName("FontImg")
    val fontImage: String = "",
    @SerializedName("FontImgUrl")
    val fontImageUrl: String = "",
    @SerializedName("FontImgUrlNight")
    val fontImageUrlNight: String = "",
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("HasBuy")
    val hasBuy: Boolean = false,
    @SerializedName("DownloadUrl")
    val downloadUrl: String = "",
    var isDownloading: Boolean = false,
) : Serializable
