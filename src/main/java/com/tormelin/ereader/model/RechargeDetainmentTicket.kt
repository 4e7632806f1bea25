/*
 * Describes one ticket that RechargeDetainmentInfo shows as its left or right ticket; the base and
 * extra amounts arrive as strings, not numbers.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RechargeDetainmentTicket(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("BaseNum")
    val baseNum: String = "",
    @SerializedName("ExtTitle")
    val extTitle: String = "",
    @SerializedName("ExtNum")
    val extNum: String = ""
) : Serializable {}
