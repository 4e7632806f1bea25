/*
 * Describes one entry of the page's RaceInfo list, mapped field by field from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All four values are kept as the strings the server sends; time is not parsed into a date here.
 */
data class DailyCoinsBundleRaceInfo(
    @field:SerializedName(value = "HeadImg") val headImgUrl: String = "",
    @field:SerializedName(value = "Nick") val nickname: String = "",
    @field:SerializedName(value = "Remark") val remark: String = "",
    @field:SerializedName(value = "Time") val time: String = ""
) : Serializable
