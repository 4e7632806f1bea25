/*
 * Gson-mapped card data for a book recommended at the bottom of the bookshelf, carrying cover,
 * intro, tags, read-count text and a link.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and Gson leaves absent
 * keys at these defaults.
 */
data class BookshelfBottomRecommendBook(
    //书籍id
    @SerializedName("BookId")
    val bookId: String = "",
    //书籍名称
    @SerializedName("BookName")
    val bookName: String = "",
    //封面图
    @SerializedName("CoverImg")
    val imgUrl: String = "",
    //简介
    @SerializedName("Intro")
    val introduce: String = "",
    //跳转
    @SerializedName("Link")
    val link: String = "",
    //标签
    @SerializedName("TagList")
    val tagList: ArrayList<String> = arrayListOf(),
    //热度
    @SerializedName("ReadNumStr")
    val readNumStr: String = "",
    //书籍埋点
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
) : Serializable
