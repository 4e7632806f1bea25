/*
 * Groups a channel tab, a replacement book, and scheme and state values read from JSON by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The nested objects default to null, so callers must check them before use.
 */
data class EndBookRecommendPage(
    @SerializedName("Channel")
    val channel: BookstoreServerTab? = null, // 频道
    @SerializedName("SchemeId")
    val schemeId: Int = 0,
    @SerializedName("ChangeBook")
    val changeBook: BookstoreChannelItemBook? = null,  //  替换书籍
    @SerializedName("BookState")
    val bookState: Int = 0,
    @SerializedName("BookRemark")
    val bookRemark: String = ""
) : Serializable {
}
