/*
 * Gson model for one marquee message, holding its text and a flag for showing an icon.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MarqueeMsg(
    @SerializedName("Content")
    val content: String = "",
    @SerializedName("ShowIcon")
    val showIcon: Boolean = false,
) : Serializable
