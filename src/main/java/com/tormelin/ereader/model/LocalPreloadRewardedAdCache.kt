/*
 * Holds one preloaded rewarded ad for an ad unit, with its loading flag and load timestamp.
 * Callers store rewardedAd and loadTime after a load, check isAdAvailable before showing it, and
 * call reset to clear it.
 */
package com.tormelin.ereader.model

import com.google.android.gms.ads.rewarded.RewardedAd
import java.io.Serializable
import java.util.Date

data class LocalPreloadRewardedAdCache(
    // AdUnitId
    val adUnitId: String = ""
) : Serializable {
    // 是否正在加载广告
    var isLoadingAd: Boolean = false

    // 广告加载时间
    var loadTime: Long = 0

    // 广告内容
    var rewardedAd: RewardedAd? = null

    // 广告加载内容
    var contentUrl: String = ""

    /**
     * adUnitId and contentUrl are kept.
     */
    fun reset() {
        loadTime = 0
        rewardedAd = null
        isLoadingAd = false
    }

    /**
     * Compares epoch milliseconds: an ad loaded 30 minutes ago gives 1,800,000, which is under
     * 3,600,000 for one hour.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference: Long = Date().getTime() - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    fun isAdAvailable(): Boolean {
        return rewardedAd != null && wasLoadTimeLessThanNHoursAgo(1)
    }

    override fun toString(): String {
        return "LocalPreloadRewardedAdCache(adUnitId=$adUnitId)"
    }
}
