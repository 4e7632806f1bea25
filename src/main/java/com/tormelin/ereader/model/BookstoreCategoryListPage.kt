/*
 * Holds the list of category tabs that Gson reads from the JSON "module" key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreCategoryListPage(
    @SerializedName("module")
    val categoryTabList: ArrayList<BookstoreCategoryTab> = ArrayList(),
) : Serializable
