/*
 * Gson-mapped record of an author's other books and their count, whose parsedSendId call is
 * forwarded to every book in the list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// 作者其他作品
data class BookDetailAuthorBooks(
    // 作者id
    @SerializedName("AuthorId") val authorId: String = "",
    // 作者其他作品
    @SerializedName("Books") val bookList: ArrayList<AuthorBookItem> = ArrayList(),
    // 作品总数
    @SerializedName("BookCount") val bookCount: Int = 0,
) : Serializable {
    /**
     * With an empty bookList this does nothing.
     */
    fun parsedSendId() {
        bookList.forEach { it.parsedSendId() }
    }
}
