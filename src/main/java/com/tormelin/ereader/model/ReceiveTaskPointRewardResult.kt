/*
 * Wraps a task point reward reply: points gained, a gain type code, and an optional nested
 * extra-ad record that is null when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReceiveTaskPointRewardResult (
    @SerializedName("JiFen")
    val point: Int = 0,
    @SerializedName("GainType")
    val gainType: Int = 0,
    @SerializedName("ExtraAd")
    val extraAd : ReceiveTaskPointRewardExtraAd? = null
): Serializable{

}
