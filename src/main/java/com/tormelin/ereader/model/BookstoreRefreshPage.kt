/*
 * Pairs a skip count with one channel item parsed from the BookList key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookstoreRefreshPage(
    @SerializedName("SkipBooks")
    val skipBooks: Int = 0,

    @SerializedName("BookList")
    val item: BookstoreChannelItem = BookstoreChannelItem()
) : Serializable
