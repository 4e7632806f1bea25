/*
 * Describes one half-screen button, mapping each capitalized JSON key to a property; prices,
 * discount and unlock value are kept as strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so a no-argument constructor exists and keys absent from the JSON
 * keep empty strings or false.
 */
data class ChapterPreviewNewHalfScreenItemBtn(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Price")
    val price: String = "",
    @SerializedName("OriginalPrice")
    val originalPrice: String = "",
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("Discount")
    val discount: String = "",
    @SerializedName("UnlockStr")
    val unlockStr: String = "",
    @SerializedName("Link")
    val link: String = "",
    @SerializedName("IsDiscount")
    val isDiscount: Boolean = false,
    @SerializedName("UnlockValue")
    val unlockValue: String = ""
) : Serializable
