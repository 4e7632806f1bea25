/*
 * Groups recommended books under one heading with a name and icon URL, all read from capitalized
 * JSON keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchRecommendBookSection(

    @SerializedName("Icon")
    val iconUrl : String = "",

    @SerializedName("Name")
    val name : String = "",

    @SerializedName("BookList")
    val bookList : ArrayList<SearchRecommendBook> = arrayListOf()
): Serializable
