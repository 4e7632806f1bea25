/*
 * Describes one recommended book in search results, mapped field by field from JSON by Gson.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.GsonBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JSON key matching is case-sensitive, and the keys here mix casing: BookStatusTip, CornerMark and
 * TrackPosition start uppercase while the rest start lowercase, so renamed keys must keep their
 * exact case.
 */
data class SearchRecommendBook(

    @SerializedName("bookId")
    val bookId : String = "",

    @SerializedName("BookStatusTip")
    val bookStatusTip : String = "",

    @SerializedName("cover")
    val coverUrl : String = "",

    @SerializedName("isFull")
    @JsonAdapter(GsonBooleanTypeAdapter::class)
    val isFull : Boolean = false,

    @SerializedName("name")
    val name : String = "",

    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),

    @SerializedName("TrackPosition")
    val cdTrackPosition : String = ""
) : Serializable
