/*
 * Describes the extra rating bonus: tips, button text, an ndaction string and a track position,
 * with the CoinsStr key read into tagStr.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppRatingReward(
    @SerializedName("Tips")
    val tips: String = "",
    @SerializedName("CoinsStr")
    val tagStr: String = "",
    @SerializedName("BtnStr")
    val btnStr: String = "",
    @SerializedName("Ndaction")
    val ndaction: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
