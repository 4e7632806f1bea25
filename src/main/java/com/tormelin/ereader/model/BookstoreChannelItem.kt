/*
 * Models one bookstore channel block read by Gson: a replaceable header plus lists of books, tags
 * and banners, and a skipBooks counter that has no @SerializedName. isInvalidData reports whether
 * the block has no content at all.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreChannelItem(
    @SerializedName("Header")
    var header: BookstoreChannelItemHead = BookstoreChannelItemHead(),
    @SerializedName("Books")
    val books: ArrayList<BookstoreChannelItemBook> = ArrayList(),
    @SerializedName("Tags")
    val tagList: ArrayList<BookstoreChannelItemTag> = ArrayList(),
    @SerializedName("Banner")
    val banner: ArrayList<BookstoreChannelItemBanner> = ArrayList(),

    var skipBooks: Int = 0
) : Serializable {

    // Gson may leave the lists null, so null counts as empty
    fun isInvalidData(): Boolean {
        // True only when all three lists are empty; for example, no books and no tags but one
        // banner gives false.
        return books
            .isNullOrEmpty() && tagList
            .isNullOrEmpty() && banner
            .isNullOrEmpty()
    }
}
