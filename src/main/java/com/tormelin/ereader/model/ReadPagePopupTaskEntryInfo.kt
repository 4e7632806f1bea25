/*
 * Maps the reading page popup's Gson fields, day and night icon URLs, text and link, and checks
 * whether its text and link are usable.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Description 阅读页引流弹窗
 */
data class ReadPagePopupTaskEntryInfo(
    @SerializedName("IconBlack")
    val iconNightUrl: String = "",  //圖標夜晚
    @SerializedName("IconWhite")
    val iconDayUrl: String = "",    //圖標白天
    @SerializedName("Info")
    val info: String = "",
    @SerializedName("Link")
    val ndActionStr: String = "",
) : Serializable {

    /**
     * Only info and the link are checked; whitespace-only values fail, while empty icon URLs still
     * pass.
     */
    fun isValid(): Boolean {
        return !info.isNullOrBlank() && !ndActionStr.isNullOrBlank()
    }
}
