/*
 * Shows a native ad at the end of a chapter inside the reader's page. Construction inflates the
 * layout and applies night or day styling. loadAd then picks the free or paid ad list from the
 * book info, requests a native ad, binds it to the template and announces its arrival on the event
 * bus. onRelease destroys whatever ad is held.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader3.en.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页章末广告试图
 */
class ReadPageChapterEndAdView : AdditionalTxtLineView {
    /**
     * The control singleton is first fetched when initView reads isNight during construction.
     */
    private val readBookControlLazy = lazy { ReadBookControl.getInstance() }
    private val mReadBookControl by readBookControlLazy

    private lateinit var maskView: View
    private lateinit var adView: TemplateView
    /**
     * Keeps the loaded ad so onRelease can destroy it; a failed load resets it to null.
     */
    private var nativeAd: NativeAd? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    override fun refresh() {}

    override fun onPress() {}

    override fun onRelease() {
        nativeAd?.destroy()
    }

    override fun getClickableView(): ArrayList<View> {
        return arrayListOf()
    }

    fun loadAd(context: Context, bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // A null or blank bookId skips both the ad request and the theme refresh.
        if (chapterInfo.bookId.isNullOrBlank()) {
            return
        }
        // 免费章节与付费章节使用不同的广告列表
        if (chapterInfo.isFree) {
            requestAd(context, bookInfo.freeChapterEndAdList)
        } else {
            requestAd(context, bookInfo.paidChapterEndAdList)
        }
        // Re-applies the theme when the request starts, not when the ad arrives.
        initView()
    }

    fun requestAd(context: Context, mutableList: ArrayList<ChapterEndAd>?) {
        // With a null or empty list, no request is made and nativeAd keeps its previous value.
        if (mutableList.isNullOrEmpty()) {
            return
        }
        AdMobAdsUtils.loadNativeAd(
            context, 0, mutableList, object : AdMobAdsUtils.NativeAdListener {
                override fun onNativeAdLoaded(ad: NativeAd?) {
                    // Errors from binding or posting are swallowed, even though nativeAd is
                    // already assigned.
                    try {
                        nativeAd = ad
                        adView.setNativeAd(ad)
                        // Posts a payload-free event on the bus so listeners know the ad is bound.
                        LiveEventBus.get<Unit>("readPageChapterEndAdLoad")
                            .post(Unit)
                    } catch (e: Throwable) {
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError?) {
                    nativeAd = null
                }
            }
        )
    }

    fun initView(context: Context) {
        // Inflates into this view; both lateinit fields must be set before initView() reads them.
        LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_ad_view, this).run {
            adView = findViewById(R.id.adView)
            maskView = findViewById(R.id.maskView)
        }
        initView()
    }

    public override fun initView() {
        // The mask is visible only in night mode.
        if (mReadBookControl.isNight) {
            adView.setIsNightTheme(true)
            maskView.visibility = View.VISIBLE
        } else {
            adView.setIsNightTheme(false)
            maskView.visibility = View.GONE
        }
    }
}
