/*
 * Tells whether the bookshelf needs refetching, read from the BookShelfHasUpdate key; it defaults
 * to false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FixedBuyBookResult(
    @SerializedName("BookShelfHasUpdate")
    val needFetchBookshelf: Boolean = false     // 是否需要请求书架刷新数据
) : Serializable
