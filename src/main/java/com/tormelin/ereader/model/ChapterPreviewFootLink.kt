package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//章节尾部广告信息
data class ChapterPreviewFootLink(
    //章节尾部广告标题
    @SerializedName("Title")
    val title: String = "",
    //章节尾部广告链接
    @SerializedName("LinkUrl")
    val linkUrl: String = "",
) : Serializable
