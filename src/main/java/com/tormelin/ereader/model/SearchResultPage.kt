/*
 * Gson reads the search-result payload from the JSON "module" key into resultInfo.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchResultPage(

    @SerializedName("module")
    val resultInfo : SearchResult = SearchResult()
): Serializable
