/*
 * Gson-mapped identifiers for a push-book popup, including which book in the popup list is
 * current; every field defaults to 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PushBookPopupChangeInfo(
    @SerializedName("ChannelId")
    val channelId: Int = 0,
    @SerializedName("ListId")
    val listId: Int = 0,
    @SerializedName("CurrentIndx") // 当前弹窗列表的第几条书籍
    val currentIndex: Int = 0,
    @SerializedName("SchemeId")
    val schemeId: Int = 0,
) : Serializable
