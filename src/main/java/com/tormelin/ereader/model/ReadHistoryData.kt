package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Description   阅读历史记录详情
 */
data class ReadHistoryData(
    @SerializedName("BookCover")
    val bookCover: String = "", //封面
    @SerializedName("BookName")
    val bookName: String = "", //名称
    @SerializedName("ChapterName")
    val bookChapter: String = "",
    @SerializedName("ChapterId")
    val bookChapterId: String = "",
    @SerializedName("UpdateTime")
    val updateTime: String = "",
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Href")
    val link: String = "",
) : Serializable
