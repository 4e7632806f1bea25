/*
 * Holds SVIP display data that Gson maps from capitalised JSON keys; it is Serializable, and each
 * field defaults to an empty string.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SVIPInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("NdAction")
    val ndAction: String = "",
    @SerializedName("RuleText")
    val ruleText: String = "",
    @SerializedName("ExpireTime")
    val expireTime: String = "",
): Serializable
