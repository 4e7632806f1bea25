package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/* 更新详情 */
data class BookDetailRefreshPage(
    @SerializedName("SkipBooks")
    val skipBooks: Int = 0,
    @SerializedName("BookList")
    val item: BookDetailListCell = BookDetailListCell(),
) : Serializable
