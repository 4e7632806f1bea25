/*
 * Holds a book's detail record parsed from JSON. Each SerializedName maps a capitalized JSON key
 * onto a property, and nested objects are parsed into their own model types. Every parameter has a
 * default, so a key missing from the JSON keeps its default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Score and star default to the string "0" rather than empty. Only marketInfo and descExpanded are
 * var. descExpanded has no SerializedName and defaults to false.
 */
data class BookDetailInfo(

    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("ChapterId")
    val chapterId: Int = 0,
    @SerializedName("Title")
    val name: String = "",
    @SerializedName("Author")
    val authorName: String = "",
    @SerializedName("Category")
    val category: String = "",
    @SerializedName("CategoryUrl")
    val categoryLink: String = "",
    @SerializedName("BookRemark")
    val bookRemark: String = "",
    @SerializedName("AgeTag")
    val ageTag: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("MarketInfo")
    var marketInfo: BookDetailInfoMarket = BookDetailInfoMarket(),

    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("Tags")
    val tags: ArrayList<BookDetailInfoTag> = arrayListOf(),
    @SerializedName("Score")
    val score: String = "0",
    @SerializedName("Star")
    val star: String = "0",
    @SerializedName("ReadNum")
    val readNum: String = "",
    @SerializedName("WordCount")
    val wordCount: String = "",
    @SerializedName("Catalog")
    val catalog: BookDetailInfoCatalog = BookDetailInfoCatalog(),
    var descExpanded: Boolean = false,

    ): Serializable
