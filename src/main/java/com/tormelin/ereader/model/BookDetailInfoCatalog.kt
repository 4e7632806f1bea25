/*
 * Describes one chapter entry inside a book's detail, read from JSON through the same key mapping.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All fields default, so missing keys give zero numbers and empty strings.
 */
data class BookDetailInfoCatalog(
    @SerializedName("ChapterId")
    val chapterId: Int = 0,
    @SerializedName("ChapterIndex")
    val chapterIndex: Int = 0,
    @SerializedName("ChapterName")
    val chapterName: String = "",
    @SerializedName("ActionUrl")
    val link: String = "",
    @SerializedName("UpdateRemark")
    val updateRemark: String = ""
) : Serializable
