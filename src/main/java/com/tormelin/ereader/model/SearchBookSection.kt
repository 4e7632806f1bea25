/*
 * A named search section with an icon, holding the books read from the "BookList" key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchBookSection(
    @SerializedName("Icon")
    val iconUrl: String = "",
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("BookList")
    val bookList: ArrayList<SearchBook> = ArrayList()
): Serializable
