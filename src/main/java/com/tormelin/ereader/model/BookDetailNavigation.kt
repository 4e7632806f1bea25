/*
 * Carries a detail page's navigation data: batch-buy info, share link and bookshelf state.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailNavigation (
    @SerializedName("BatchBuy") val batchBuy: BookDetailNavigationBatchBuy = BookDetailNavigationBatchBuy(),
    @SerializedName("BookShareLink") val shareLink: String = "",
    @SerializedName("HasCollect") var inBookshelf: Boolean = false
) : Serializable
