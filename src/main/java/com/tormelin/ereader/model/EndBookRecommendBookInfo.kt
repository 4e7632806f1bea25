/*
 * Describes one recommended book read from JSON; Gson maps each property to the capitalized key
 * named in its SerializedName, not to the Kotlin name.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field defaults to an empty string, so an instance built with no arguments is valid.
 */
data class EndBookRecommendBookInfo(
    @SerializedName("BookId")
    val bookId: String = "",        // 书籍id
    @SerializedName("BookName")
    val bookName: String = "",      // 书籍名称
    @SerializedName("ImgUrl")
    val imgUrl: String = "",        // 封面
    @SerializedName("Introduce")
    val introduce: String = "",     // 描述
    @SerializedName("ReadOnlineHref")
    val readOnlineHref: String = "", // 阅读器跳转链接
    @SerializedName("FirstChapterUrl")
    val firstChapterUrl: String = "", // 首章跳转链接
    @SerializedName("ChapterName")
    val chapterName: String = "", // 章节名称
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable {
}
