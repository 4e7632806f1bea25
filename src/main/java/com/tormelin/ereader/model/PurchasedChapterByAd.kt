/*
 * Models one ad-unlocked chapter read from JSON by Gson; by default it counts as expired, with
 * unlock type -1.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**看广告解锁的章节*/
data class PurchasedChapterByAd(
    @SerializedName("ChapterId") val chapterId: String = "",
    @SerializedName("BInvalid") val expireFlag: Int = 1,
    @SerializedName("UnlockType") val unlockType: Int = -1,
    @SerializedName("UnlockExpireDays") val unlockExpireDays: Int = 0,
) : Serializable {
    /**
     * True only when expireFlag is exactly 1; 0 or any other value counts as not expired.
     */
    fun beExpired(): Boolean {
        return expireFlag == 1
    }
}
