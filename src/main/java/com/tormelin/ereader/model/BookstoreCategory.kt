package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * One category of a category tab: its cover, name and book count; its link (Href) opens its books.
 */
data class BookstoreCategory(
    @SerializedName("cover")
    val coverUrl: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("count")
    val count: Int = 0
) : BookstoreChannelItemBase()
