/*
 * Gson model for an inserted ad: an integer Id, a string UnitID and two integer type codes, each
 * defaulting to zero or empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageInsertAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("AdShowType")
    val adShowType: Int = 0
): Serializable
