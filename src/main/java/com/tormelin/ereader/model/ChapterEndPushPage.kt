/*
 * Gson model for a chapter-end push that holds an optional book recommendation and an optional
 * paid offer.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 章末页底部推送页
 */
data class ChapterEndPushPage(
    @SerializedName("EndChapterPush")
    val chapterEndRecommendInfo: ChapterEndRecommendInfo? = null,
    @SerializedName("TagChargeInfo")
    val chapterEndTagChargeInfo: ChapterEndTagChargeInfo? = null
) : Serializable {

    fun isEffective() : Boolean {
        // Returns false when both parts are null; otherwise it returns true if either present part
        // has not expired.
        return chapterEndRecommendInfo?.isEffective() == true || chapterEndTagChargeInfo?.isEffective() == true

    }
}
