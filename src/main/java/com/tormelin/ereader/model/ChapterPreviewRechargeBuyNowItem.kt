/*
 * Holds one recharge-and-buy option for a chapter preview, filled by Gson from capitalized JSON
 * keys; every field has a default, so a key absent from the JSON leaves an empty string or false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All properties are Strings or a Boolean, so the Serializable instance can be written whole with
 * Java serialization.
 */
data class ChapterPreviewRechargeBuyNowItem(
    @SerializedName("Title")
    val title: String = "",    // 充值阅读，后续章节自动购买
    @SerializedName("Percent")
    val percent: String = "",  // 省49.7%
    @SerializedName("ExtReward")
    val extReward: String = "", // 额外送558书币
    @SerializedName("Href")
    val href: String = "",
    @SerializedName("BtnName")
    val btnName: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",   // 打点用
    @SerializedName("IsDefault")
    val isDefault: Boolean = false, // 是否默认选项
) : Serializable
