/*
 * One benefit line of the VIP membership page: an optional icon address and its text, mapped from
 * the JSON keys IconUrl and Text.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VipsMembershipBenefit(
    @SerializedName("IconUrl") val iconUrl: String? = null,
    @SerializedName("Text") val text: String = "",
) : Serializable
