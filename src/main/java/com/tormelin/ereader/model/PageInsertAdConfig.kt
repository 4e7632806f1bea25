/*
 * Serializable in-reading ad settings filled by Gson, where isValid requires a positive everyNum,
 * a chapterType of 1, 2 or 3, and a non-empty ad list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageInsertAdConfig(
    @SerializedName("EveryNum")
    val everyNum: Int = 0,
    @SerializedName("ChapterType")
    val chapterType: Int = 0,
    @SerializedName("AdmobAdList")
    val pageInsertAdList: ArrayList<PageInsertAd> = arrayListOf()
): Serializable {
    fun isValid(): Boolean {
        // A default-built instance fails here because everyNum 0 is not positive.
        return everyNum > 0
           && (chapterType == 1 || chapterType == 2 || chapterType == 3)
           && pageInsertAdList.size > 0
    }
}
