package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架页面数据: the user's shelf books and the shelf's ad settings.
 */
data class BookshelfPage(
    @SerializedName("BookList")
    val bookList: ArrayList<BookshelfBook> = arrayListOf(),
    @SerializedName("AdConfig")
    val adConfig: BookshelfAdConfig = BookshelfAdConfig()
) : Serializable
