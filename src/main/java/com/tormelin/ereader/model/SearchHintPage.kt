/*
 * Holds the list of hints found under the "SearchData" key of a response.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchHintPage(
    @SerializedName("SearchData")
    val hintList: ArrayList<SearchHintItem>,
): Serializable
