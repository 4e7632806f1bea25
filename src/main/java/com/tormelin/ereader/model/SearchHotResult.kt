/*
 * Holds hot-search books read from "tagBookList"; an absent key leaves the list empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchHotResult(

    @SerializedName("tagBookList")
    val hotSearchBookList : ArrayList<HotSearchBook> = arrayListOf()
): Serializable
