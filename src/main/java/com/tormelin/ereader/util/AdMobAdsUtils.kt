package com.tormelin.ereader.util

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader3.en.R

/**
 * The app's AdMob ads: rewarded ads preloaded per ad position (the bookshelf's is 2, the reader's
 * 3, web pages name theirs) and shown on demand, native ads of the chapter ends, and the ad events
 * reported to analytics.
 */
object AdMobAdsUtils {

    /** The ad position of each rewarded-ad placement the app has. */
    private val placements = mapOf("bookshelfRewardedAd" to 2, "readRewardedAd" to 3)

    private val rewardedAds = HashMap<Int, LocalPreloadRewardedAdCache>()

    private var initialized = false

    interface NativeAdListener {
        fun onNativeAdLoaded(ad: NativeAd?)
        fun onAdFailedToLoad(error: LoadAdError?)
    }

    /** Starts the ads SDK once for the process. */
    fun initForApp(app: Application) {
        if (initialized) return
        initialized = true
        MobileAds.initialize(app) {}
    }

    /** Preloads the rewarded ads of the app's placements. */
    fun initForActivity(activity: Activity) {
        placements.values.forEach { preloadAd(activity, it) }
    }

    fun checkPlacementAvailable(placement: String): Boolean = placements.containsKey(placement)

    fun isRewardedAdReady(placement: String): Boolean =
        rewardedAds[placements[placement]]?.isAdAvailable() == true

    fun isRewardedAdLoaded(): Boolean = rewardedAds.values.any { it.isAdAvailable() }

    /** Loads the rewarded ad of a position unless one is loaded or loading. */
    fun preloadAd(context: Context, position: Int) {
        val cache = rewardedAds.getOrPut(position) {
            LocalPreloadRewardedAdCache(context.getString(R.string.admob_rewarded_ad_unit_id))
        }
        if (cache.isLoadingAd || cache.isAdAvailable()) return
        cache.isLoadingAd = true
        RewardedAd.load(context, cache.adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                cache.rewardedAd = ad
                cache.loadTime = System.currentTimeMillis()
                cache.isLoadingAd = false
                logAdEvent("admob_ad_load_success", "04", "rewarded_$position", unitId = cache.adUnitId)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                cache.reset()
                logAdError(cache.adUnitId, "rewarded_$position", error)
            }
        })
    }

    /** Loads the position's rewarded ad again when none is there. */
    fun onPreloadFailed(context: Context, position: Int) = preloadAd(context, position)

    /** Drops the ad a web page preloaded (its id is the position). */
    fun unloadAd(adId: String?) {
        rewardedAds.remove(adId?.toIntOrNull() ?: return)
    }

    /**
     * Shows the position's loaded rewarded ad once, then loads the next; loads one when none is
     * ready. onReward runs when the ad grants its reward.
     */
    fun showRewardedAd(activity: Activity, position: Int, onReward: (() -> Unit)? = null) {
        val cache = rewardedAds[position]
        val ad = cache?.rewardedAd
        if (cache == null || ad == null || !cache.isAdAvailable()) {
            preloadAd(activity, position)
            return
        }
        cache.reset()
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                preloadAd(activity.applicationContext, position)
            }
        })
        ad.show(activity) { reward ->
            logAdEvent("admob_ad_reward", "06", "rewarded_$position", unitId = ad.adUnitId, value = "${reward.amount}")
            onReward?.invoke()
        }
    }

    /** Loads the native ad of the list's entry at index, going on to the next entry when one fails. */
    fun loadNativeAd(context: Context, index: Int, adList: List<ChapterEndAd>, listener: NativeAdListener) {
        val unitId = adList.getOrNull(index)?.unitID ?: return listener.onAdFailedToLoad(null)
        AdLoader.Builder(context, unitId)
            .forNativeAd { listener.onNativeAdLoaded(it) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    logAdError(unitId, "chapter_end", error)
                    if (index + 1 < adList.size) loadNativeAd(context, index + 1, adList, listener)
                    else listener.onAdFailedToLoad(error)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /** A user change ends the ads loaded for the former user. */
    fun onUserChanged() {
        rewardedAds.clear()
    }

    fun logAdEvent(
        eventName: String,
        code: String,
        type: String,
        adSource: String = "",
        unitId: String = "",
        value: String = "",
        errorCode: String = ""
    ) {
        SensorsDataHelper.reportEvent(
            eventName,
            mapOf("code" to code, "type" to type, "adSource" to adSource, "unitId" to unitId, "value" to value, "errorCode" to errorCode)
        )
    }

    fun logAdError(unitId: String, placement: String, error: LoadAdError) {
        logAdEvent("admob_ad_load_fail", "05", placement, unitId = unitId, errorCode = "${error.code}")
    }

    fun logPaidEvent(value: AdValue, unitId: String, adapterClassName: String?) {
        logAdEvent("admob_ad_paid", "10", value.currencyCode ?: "", adapterClassName ?: "", unitId, "${value.valueMicros}")
    }
}
