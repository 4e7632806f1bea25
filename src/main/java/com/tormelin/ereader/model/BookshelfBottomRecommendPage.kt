package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架底部"猜你喜欢"书籍列表
 */
data class BookshelfBottomRecommendPage(
    @SerializedName("BookList")
    val bookList: ArrayList<BookshelfBottomRecommendBook> = arrayListOf()
) : Serializable
