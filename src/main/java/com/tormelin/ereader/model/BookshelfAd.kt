/*
 * Holds one bookshelf ad's Id, UnitID and integer AdType and AdShowType codes, each zero or empty
 * when missing from the JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookshelfAd(
    @SerializedName("Id")
    val id: Int= 0,

    @SerializedName("UnitID")
    val unitID: String= "",

    @SerializedName("AdType")
    val adType: Int= 0,

    @SerializedName("AdShowType")
    val adShowType: Int= 0
) : Serializable
