/*
 * Holds a bulk-buy confirmation's message, link, needTips and value; missing JSON keys leave empty
 * or zero defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BulkBuyConfirmContent(
    @SerializedName("message")
    val message: String = "",

    @SerializedName("href")
    val href: String = "",

    @SerializedName("needTips")
    val needTips: Int = 0,

    @SerializedName("value")
    val value: String = ""
) : Serializable
