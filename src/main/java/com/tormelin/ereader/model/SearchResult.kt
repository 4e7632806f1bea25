/*
 * Holds one page of search results: the query name, paging counts, the matched-book section and a
 * separate recommended-book section.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both nested sections default to empty objects, so a missing key yields an empty section.
 */
data class SearchResult(

    @SerializedName("searchName")
    val searchName : String = "",

    @SerializedName("pageCount")
    val pageCount : Int = 0,

    @SerializedName("recordCount")
    val recordCount : Int = 0,

    @SerializedName("searchBookList")
    val resultSection: SearchBookSection = SearchBookSection(),

    @SerializedName("topBookList")
    val recommendSection: SearchRecommendBookSection = SearchRecommendBookSection()

): Serializable
