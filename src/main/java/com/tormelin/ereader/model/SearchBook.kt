/*
 * A book in search results, built by Gson from JSON; each @SerializedName gives the JSON key, so a
 * property name can differ from its key, such as coverUrl from "cover" or category from "Genre".
 * Every parameter has a default, so keys missing from the JSON keep those defaults. isFull is read
 * through GsonBooleanTypeAdapter, not Gson's plain boolean handling.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.GsonBooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The three spanned properties are var and have no key annotation, so they can be reassigned on an
 * instance after parsing.
 */
data class SearchBook(
    @SerializedName("author")
    val author: String = "",
    @SerializedName("AuthorIcon")
    val authorIcon: String = "",
    @SerializedName("bookId")
    val bookId: String = "",
    @SerializedName("BookStatusTip")
    val bookStatusTip: String = "",
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("cover")
    val coverUrl: String = "",
    @SerializedName("Genre")
    val category: String = "",
    @SerializedName("introduce")
    val introduce: String = "",
    @SerializedName("isFull")
    @JsonAdapter(GsonBooleanTypeAdapter::class)
    val isFull: Boolean = false,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("readNum")
    val readNum: String = "",
    @SerializedName("score")
    val score: String = "",
    @SerializedName("OtherInfo")
    val tagList: ArrayList<SearchBookTagInfo> = ArrayList(),
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    var spannedAuthorName: CharSequence = "",
    var spannedBookName: CharSequence = "",
    var spannedIntroduce: CharSequence = "",
): Serializable
