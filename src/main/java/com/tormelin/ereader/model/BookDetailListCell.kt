/*
 * Groups the sections of a book detail page (header, comments, recommended books, author books and
 * first chapter) into one Gson-mapped, Serializable object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each section defaults to an empty instance or list, so a cell built without it still holds
 * non-null values.
 */
data class BookDetailListCell(
    @SerializedName("Header") val header: BookDetailHeader = BookDetailHeader(),
    @SerializedName("Comments") val bookDetailComment: BookDetailComment = BookDetailComment(),
    @SerializedName("Books") val recommendBooks: ArrayList<BookDetailRecommend> = ArrayList(),
    @SerializedName("AuthorBooks") val authorBooks: BookDetailAuthorBooks = BookDetailAuthorBooks(),
    @SerializedName("FirstChapter") val firstChapter: BookDetailFirstChapter = BookDetailFirstChapter(),
) : Serializable
