/*
 * Holds one banner slide read by Gson, with title texts, image URL and a Timer value defaulting to
 * 1000. The Href link and sendId come from BookstoreChannelItemBase, and sendId stays empty until
 * parsedSendId runs.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class BookstoreChannelItemBanner(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("Timer")
    val duration: Long = 1000L,
    @SerializedName("IsShowBar")
    val isShowBar: Int = 0,
    @SerializedName("CanNotChange")
    val canNotChange: Int = 0,
) : BookstoreChannelItemBase()
