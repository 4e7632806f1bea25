/*
 * Describes one category tab read by Gson: its id, name, total and tracking string, plus itemList
 * with that tab's categories; each field has a default value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreCategoryTab(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("itemList")
    val itemList: ArrayList<BookstoreCategory> = ArrayList(),
    @SerializedName("name")
    val name: String = "",
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
) : Serializable
