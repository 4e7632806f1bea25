package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**已购章节列表*/
data class PurchasedChapterListPage(
    @SerializedName("Items") val chapterIdList: ArrayList<String> = ArrayList(),
    //看广告解锁的章节列表
    @SerializedName("AdItems") val adChapterList: ArrayList<PurchasedChapterByAd> = ArrayList(),
) : Serializable
