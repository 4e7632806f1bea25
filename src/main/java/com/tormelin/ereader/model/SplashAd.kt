/*
 * Describes one splash entry parsed by Gson, keeping the begin and end times as raw strings and
 * the duration as a Long.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON keys differ from the property names, such as IsFllScreen for isFullScreen, so parsing
 * depends only on the annotation strings; isFullScreen is 1 when its key is absent.
 */
data class SplashAd(
    @SerializedName("Id") val id: String = "",
    @SerializedName("ImgSrc") val imgUrl: String = "",
    @SerializedName("BeginTime") val beginTime: String = "",
    @SerializedName("EndTime") val endTime: String = "",
    @SerializedName("Duration") val duration: Long = 0L,
    @SerializedName("Href") val ndActionStr: String = "",
    @SerializedName("IsFllScreen") val isFullScreen: Int = 1,
    @SerializedName("GdsId") val gdsId: String = "",
    @SerializedName("ShowTimes") val showTimes: Int = 0,
) : Serializable
