/*
 * Returns at once when the bookshelf rewarded placement is unavailable; otherwise it polls for a
 * loaded rewarded ad and then calls onPreloadFailed.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.util.AdMobAdsUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal suspend fun BookshelfViewModel.checkBookshelfPreloadRewardedAdJob() {
    if (!AdMobAdsUtils.checkPlacementAvailable("bookshelfRewardedAd")) {
        return
    }
    try {
        var index = 0
        // Checks at most three times and waits 3000 ms after each miss, so the wait is capped near
        // 9 seconds; an ad that has loaded ends the loop early.
        while (index < 3) {
            if (AdMobAdsUtils.isRewardedAdLoaded()) {
                break
            }
            delay(3000)
            index++
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // ignore
    }
    AdMobAdsUtils.onPreloadFailed(
        CDApplication.CONTEXT,
        2
    )
}
