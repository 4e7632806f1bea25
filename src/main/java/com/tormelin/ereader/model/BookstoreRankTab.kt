/*
 * Holds one rank tab read from JSON; keys map to properties by @SerializedName, so the key more
 * fills moreUrl and TrackPosition fills cdTrackPosition, and absent keys keep the empty or zero
 * defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookstoreRankTab(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("moreId")
    val moreId: String = "",

    @SerializedName("moreType")
    val moreType: Int = 0,

    @SerializedName("more")
    val moreUrl: String = "",

    @SerializedName("moreText")
    val moreText: String = "",

    @SerializedName("channel")
    val channel: Int = 0,

    @SerializedName("count")
    val count: Int = 0,

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
