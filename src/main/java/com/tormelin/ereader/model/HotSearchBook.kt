/*
 * Describes one hot-search entry that Gson reads from JSON; the key Url lands in ndActionStr, and
 * the reader count arrives as text in readerNumStr.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HotSearchBook(
    @SerializedName("Index")
    val index: Int = 0,
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("CoverUrl")
    val coverUrl: String = "",
    @SerializedName("ReaderNumString")
    val readerNumStr: String = "",
    @SerializedName("HotImgUrl")
    val hotImgUrl: String = "",
    @SerializedName("Url")
    val ndActionStr: String = "",
) : Serializable
