package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/* 详情页 */
data class BookDetailPage(
    @SerializedName("SchemeId")
    val schemeId: Int = 0,
    @SerializedName("ChannelId")
    val channelId: Int = 0,
    @SerializedName("BookDetail")
    val content: BookDetailInfo = BookDetailInfo(),
    @SerializedName("Lists")
    val cellList: ArrayList<BookDetailListCell> = arrayListOf(),
    @SerializedName("Navigation")
    val navigation: BookDetailNavigation = BookDetailNavigation(),
) : Serializable
