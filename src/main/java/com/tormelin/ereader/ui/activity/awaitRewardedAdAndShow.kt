/*
 * Shows the rewarded ad only when one is already ready; otherwise it does nothing.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.util.AdMobAdsUtils

internal suspend fun awaitRewardedAdAndShow(
    activity: ReadBookActivity
) {
    if (AdMobAdsUtils.isRewardedAdReady("readRewardedAd")) {
        AdMobAdsUtils.showRewardedAd(activity, 3)
    }
}
