/*
 * Holds VIP display texts, a date string and a URL, read by Gson from capitalized JSON keys.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserVipInfo(
    @SerializedName("LeftTitle")
    val leftTitle: String = "",
    @SerializedName("DateTimeStr")
    val dateTimeStr: String = "",
    @SerializedName("RightTitle")
    val rightTitle: String = "",
    @SerializedName("Url")
    val url: String = ""
) : Serializable
