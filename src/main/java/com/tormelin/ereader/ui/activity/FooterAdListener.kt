/*
 * Listens to a footer banner ad on the reading page and logs load success, load failure and paid
 * events through AdMobAdsUtils. A failed load advances the footer-ad index shared on the
 * activity's readPageBookInfo and asks the activity to apply the ad at that index, so the ads in
 * footerAdList are tried one after another. A successful load attaches a paid-event listener that
 * reports the ad's revenue.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.util.AdMobAdsUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class FooterAdListener(
    private val view: AdView,
    private val activity: ReadBookActivity,
) : AdListener() {
    companion object {
        /**
         * Logs the paid value in micros as a string, with the mediation adapter name or an empty
         * string when there is no response info, then passes the raw value on.
         */
        fun reportPaidEvent(view: AdView, value: AdValue) {
            val adSource = view.responseInfo?.mediationAdapterClassName ?: ""
            AdMobAdsUtils.logAdEvent(
                "admob_ad_open_success",
                "10",
                "page_banner",
                adSource,
                view.adUnitId,
                value.valueMicros.toString()
            )
            AdMobAdsUtils.logPaidEvent(value, view.adUnitId, view.responseInfo?.mediationAdapterClassName)
        }
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        AdMobAdsUtils.logAdError(view.adUnitId, "readFooter", e)
        AdMobAdsUtils.logAdEvent(
            "admob_ad_load_fail",
            "05",
            "page_banner",
            errorCode = e.code.toString()
        )
        // Move on to the next configured footer ad
        activity.readPageBookInfo.currentFooterAdIndex++
        activity.applyFooterAds(
            activity.readPageBookInfo.currentFooterAdIndex,
            activity.readPageBookInfo.footerAdList
        )
    }

    override fun onAdLoaded() {
        val adSource = view.responseInfo?.mediationAdapterClassName ?: ""
        AdMobAdsUtils.logAdEvent(
            "admob_ad_load_success",
            "04",
            "page_banner",
            adSource,
            view.adUnitId
        )
        view.setOnPaidEventListener { value ->
            reportPaidEvent(view, value)
        }
    }
}
