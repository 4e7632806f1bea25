package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 书籍信息。
 */
data class PushBookPopupBook(
    @SerializedName("BookId") val bookId: String = "",
    @SerializedName("Title") val bookName: String = "",
    @SerializedName("Img") val bookCoverUrl: String = "",
    @SerializedName("Author") val bookAuthor: String = "",
    @SerializedName("FirstChapterUrl") val firstChapterUrl: String = "",
    @SerializedName("StartReadingHref") val startReadingHref: String = "",
    /**当前广告位的后台埋点参数*/
    @SerializedName("TrackPosition") val cdTrackPosition: String = "",
) : Serializable
