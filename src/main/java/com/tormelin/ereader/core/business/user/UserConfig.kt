/*
 * Holds book-detail and popup settings from Gson plus a local timestamp, and getCacheTime measures
 * how long these settings stay fresh.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserConfig (
    @SerializedName("DetailStyleType")
    val bookDetailBannerScrollerAble: Int = 2,
    /**
     * 书籍打标样式，1：s7， 2：s8
     */
    @SerializedName("Style")
    val bookDetailBannerStyle: String = "S7",
    @SerializedName("NextUpdateTimeSpan")
    val nextUpdateTimeSpan: Long = 0,
    @SerializedName("PushBookPopupCfg")
    val pushBookPopupConfig: PushBookPopupConfig = PushBookPopupConfig(),
    val lastUpdateTime: Long = System.currentTimeMillis()
): Serializable {
    /**
     * Any value other than "S7", including lowercase or empty text, maps to 2.
     */
    fun getBannerStyle(): Int{
        return when (bookDetailBannerStyle) {
            "S7" -> 1
            "S8" -> 2
            else -> 2
        }
    }

    fun getCacheTime(): Long {
        // The span is in seconds, hence times 1000; a span of 60 set 20 s ago leaves 40000 ms, and
        // the result turns negative once the span has passed.
        return nextUpdateTimeSpan*1000 + lastUpdateTime - System.currentTimeMillis()
    }
}
