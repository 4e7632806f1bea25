package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 标签项
 */
data class BookstoreChannelItemTag(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("TagName")
    val tagName: String = "",
) : BookstoreChannelItemBase()
