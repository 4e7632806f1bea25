package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One chapter of a book's catalog (ChapterListPage "pandanotes"). isFileExist is not sent by the
 * server: it is set locally when the chapter's file is already downloaded.
 */
data class Chapter(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("chaptername")
    val chapterName: String = "",
    // the chapter file's path under the page's normalBaseUrl / vipBaseUrl
    @SerializedName("href")
    val href: String = "",
    @SerializedName("coin")
    val coin: String = "0",
    @SerializedName("isfree")
    val isFreeChapter: Boolean = false,
    // 1: an SVIP chapter
    @SerializedName("locktype")
    val lockType: Int = 0,
    var isFileExist: Boolean = false,
) : Serializable {

    fun isCoinZero(): Boolean = coin == "0"
}
