/*
 * Decodes one page of an author's books with Gson: the author's profile, the book list and the
 * paging data, the last under a lowercase "pagination" key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class AuthorBookListPage(
    @SerializedName("Author")
    val authorInfo: AuthorInfo = AuthorInfo(),
    @SerializedName("BookList")
    val bookList: ArrayList<AuthorBookItem> = arrayListOf(),
    @SerializedName("pagination")
    val pagination: Pagination = Pagination(),
): Serializable
