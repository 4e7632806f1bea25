/*
 * Describes one book entry parsed by Gson, with its id, cover, name, author, introduction, detail
 * and online-reading URLs, and the integer fields CanReceive and HadReceive.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Several property names differ from their JSON keys, such as CoverImg for coverImgUrl, so the
 * annotations decide what parses.
 */
data class VipTaskBook(
    @SerializedName("BookId") val bookId: Int = 0,
    @SerializedName("CoverImg") val coverImgUrl: String = "",
    @SerializedName("BookName") val bookName: String = "",
    @SerializedName("Author") val author: String = "",
    @SerializedName("DetailUrl") val detailUrl: String = "",
    @SerializedName("CanReceive") val canReceive: Int = 0,
    @SerializedName("HadReceive") val hadReceive: Int = 0,
    @SerializedName("Introduce") val introduce: String = "",
    @SerializedName("ReadOnlineUrl") val readOnlineUrl: String = "",
) : Serializable
