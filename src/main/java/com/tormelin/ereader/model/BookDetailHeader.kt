/*
 * Describes one section of a book detail page, read from JSON, and maps its Style string to an
 * integer item type.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * skipBooks is the only mutable field and has no SerializedName, so it keeps its Kotlin field
 * name.
 */
data class BookDetailHeader(
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("Title") val title: String = "",
    @SerializedName("ListType")
    val listType: Int = 0,
    @SerializedName("Style") val style: String = "",
    @SerializedName("Rows") val rows: Int = 0,
    @SerializedName("Columns") val columns: Int = 0,
    @SerializedName("TrackPosition") val cdTrackPosition: String = "",
    var skipBooks: Int = 0
) : Serializable {
    /**
     * Item type codes returned by itemType; TYPE_NONE (0) means the style was not recognised.
     */
    companion object {
        const val TYPE_NONE = 0
        const val BANNER_STYLE_A =1
        const val BANNER_STYLE_B = 2
        const val COMMENT_STYLE_A = 3
        const val COMMENT_STYLE_B = 4
        const val RECOMMEND_STYLE_A = 5
        const val RECOMMEND_STYLE_B = 6
        const val AUTHOR_OTHER_BOOK = 7//作家其他书籍
        const val CHAPTER_PREVIEW = 8 //试读
    }

    /**
     * Recomputed from style on every read, for example "S9" gives COMMENT_STYLE_A (3); matching is
     * exact and case-sensitive, so "s9" or an empty style gives TYPE_NONE.
     */
    val itemType: Int
        get() = when (style) {
            "S7" -> BANNER_STYLE_A
            "S8" -> BANNER_STYLE_B
            "S9" -> COMMENT_STYLE_A
            "S10" -> COMMENT_STYLE_B
            "H8" -> RECOMMEND_STYLE_A
            "H9" -> RECOMMEND_STYLE_B
            "S12" -> AUTHOR_OTHER_BOOK
            "S13" -> CHAPTER_PREVIEW
            else -> TYPE_NONE
        }
}
