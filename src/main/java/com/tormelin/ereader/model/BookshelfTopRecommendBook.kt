package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架顶部推荐书籍, with its first chapter for the preview.
 */
data class BookshelfTopRecommendBook(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("BookName")
    val bookName: String = "",
    @SerializedName("CoverImg")
    val coverImgUrl: String = "",
    @SerializedName("Author")
    val author: String = "",
    @SerializedName("CategoryName")
    val categoryName: String = "",
    @SerializedName("Score")
    val score: String = "",
    @SerializedName("ReadNumStr")
    val readNumStr: String = "",
    @SerializedName("Intro")
    val introduction: String = "",
    @SerializedName("FirstChapterName")
    val firstChapterName: String = "",
    @SerializedName("FirstChapterUrl")
    val firstChapterUrl: String = "",
    @SerializedName("IsInBookShelf")
    val inBookshelf: Boolean = false,
    @SerializedName("ReadOnlineHref")
    val readOnlineHref: String = "",
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
