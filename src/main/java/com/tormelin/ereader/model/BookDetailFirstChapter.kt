/*
 * Holds a book's first chapter name and URL plus the start-reading link, all empty by default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookDetailFirstChapter(
    @SerializedName("FirstChapterName") val firstChapterName: String = "",
    @SerializedName("FirstChapterUrl") val firstChapterUrl: String = "",
    @SerializedName("StartReadingHref") val startReadLink: String = "",
) : Serializable
