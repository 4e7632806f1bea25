package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 章末广告信息: one ad unit of the chapter-end ad list.
 */
data class ChapterEndAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "", //广告id
    @SerializedName("AdType")
    val adType: Int = 0, //广告平台
    @SerializedName("AdShowType")
    val adShowType: Int = 0, //广告展示形式
) : Serializable
