/*
 * Carries one book offer parsed by Gson, with its display text, cover image URL, and the action
 * and close URLs.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Score and StatInfo are kept as strings, exactly as sent. Every parameter has a default, so any
 * key missing from the JSON becomes an empty string.
 */
data class PurchaseAutoSubscription(
    @SerializedName("ActionUrl")
    val actionUrl: String = "",
    @SerializedName("CloseUrl")
    val closeUrl: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("Score")
    val score: String = "",
    @SerializedName("StatInfo")
    val statInfo: String = "",
    @SerializedName("BookImg")
    val bookImgUrl: String = "",
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("AuthorName")
    val authorName: String = ""
) : Serializable
