package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架顶部推荐: the books of the top carousel.
 */
data class BookshelfTopRecommendPage(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("BookList")
    val bookList: ArrayList<BookshelfTopRecommendBook> = arrayListOf()
) : Serializable
