/*
 * Holds the per-book state used by the reader page: identity and URLs, reading position, payment
 * choice, ad settings, task and watermark data, and a cache of loaded chapters. generate fills a
 * new instance and rebuilds its watermark map keyed by chapter id. addChapters puts new chapters
 * at the front of the cache, skips any already held for the same book and index, and trims from
 * the end above 300 entries. The lookup methods scan that list from the front. release empties the
 * cache and frees the popup view's drawable.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.PageInsertAdConfig
import com.tormelin.ereader.model.ReadBookRemoveAdInfo
import com.tormelin.ereader.model.ReadFooterAd
import com.tormelin.ereader.model.ReadPagePopupTaskEntryInfo
import com.tormelin.ereader.model.ReadPageWatchAdTaskCoolingRule
import com.tormelin.ereader.model.ReadPageWatermark
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePopupTaskEntryInfoView
import com.tormelin.ereader3.en.R
import java.io.Serializable

class ReadPageBookInfo : Serializable {

    companion object {
        /**
         * Read once, when the companion is first initialized, from the application context's
         * resources, so the value is already in device pixels.
         */
        val FOOTER_AD_HEIGHT: Int =
            CDApplication.CONTEXT.resources.getDimensionPixelSize(R.dimen.read_book_footer_ad_height)


        fun generate(
            id: String,
            name: String,
            normalBaseUrl: String,
            vipBaseUrl: String,
            chapterCount: Int,
            isFull: String,
            fullPrice: Int,
            footerAdList: ArrayList<ReadFooterAd>,
            showAdEveryPaidChapterNum: Int,
            paidChapterEndAdList: ArrayList<ChapterEndAd>,
            showAdEveryFreeChapterNum: Int,
            freeChapterEndAdList: ArrayList<ChapterEndAd>,
            chapterEndRemoveAdInfo: ReadBookRemoveAdInfo,
            pageInsertAdConfig: PageInsertAdConfig,
            readMenuRemoveAdInfo: ReadBookRemoveAdInfo,
            popupTaskEntryInfo: ReadPagePopupTaskEntryInfo,
            watchAdTaskCoolingRule: ReadPageWatchAdTaskCoolingRule,
            watermarkList: ArrayList<ReadPageWatermark>
        ): ReadPageBookInfo {
            val readPageBookInfo = ReadPageBookInfo()
            // Only assigns the arguments. The lists are stored by reference, so later changes to
            // the caller's lists also show here.
            readPageBookInfo.let {
                it.id = id
                it.name = name
                it.normalBaseUrl = normalBaseUrl
                it.vipBaseUrl = vipBaseUrl
                it.chapterCount = chapterCount
                it.isFull = isFull
                it.fullPrice = fullPrice
                it.footerAdList = footerAdList
                it.showAdEveryPaidChapterNum = showAdEveryPaidChapterNum
                it.paidChapterEndAdList = paidChapterEndAdList
                it.showAdEveryFreeChapterNum = showAdEveryFreeChapterNum
                it.freeChapterEndAdList = freeChapterEndAdList
                it.chapterEndRemoveAdInfo = chapterEndRemoveAdInfo
                it.pageInsertAdConfig = pageInsertAdConfig
                it.menuRemoveAdInfo = readMenuRemoveAdInfo
                it.popupTaskEntryInfo = popupTaskEntryInfo
                it.watchAdTaskCoolingRule = watchAdTaskCoolingRule

                // Cleared first so the instance holds only the given watermarks. Entries with a
                // blank chapter id are skipped by addNewWatermarkList.
                it.watermarkMap.clear()
                it.addNewWatermarkList(watermarkList)
            }
            return readPageBookInfo
        }
    }

    var id: String = ""

    var name: String = ""

    var normalBaseUrl: String = ""

    var vipBaseUrl: String = ""

    var chapterCount: Int = 0

    var initChapterIndex = 0

    var currentChapterIndex = 0

    var currentChapterPageIndex = 0

    var isFull: String = "0"

    var choosePaymentIndex: Int = 0

    var fullPrice: Int = 0

    var footerAdList: ArrayList<ReadFooterAd> = ArrayList()

    var currentFooterAdIndex: Int = 0

    var showAdEveryPaidChapterNum: Int = -1

    var paidChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList()

    var showAdEveryFreeChapterNum: Int = -1

    var freeChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList()

    //章尾去广告
    var chapterEndRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo()

    var pageInsertAdConfig = PageInsertAdConfig()

    //菜单去广告
    var menuRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo()

    //阅读页入口任务
    var popupTaskEntryInfo = ReadPagePopupTaskEntryInfo()

    //阅读页看广告任务冷却规则
    var watchAdTaskCoolingRule = ReadPageWatchAdTaskCoolingRule()

    //水印信息
    var watermarkMap = HashMap<String, ReadPageWatermark>()


    /**
     * Upper bound on readPageChapterInfoList, enforced at the end of addChapters.
     */
    private val cacheMax = 300
    var readPageChapterInfoList: ArrayList<ReadPageChapterInfo> = ArrayList()

    //是否是手动关闭
    var closeRechargeBuyNowInfoManual = true

    var isCurrentTargetedCountDown: Boolean = false

    //阅读页入口任务
    var readPagePopupTaskEntryInfoView: ReadPagePopupTaskEntryInfoView? = null

    /**
     * A chapter is added at index 0 only if no cached entry has the same bookId and chapterIndex.
     * Repeats within one call are dropped too, because the check sees earlier inserts. New
     * chapters end up at the front in reverse input order. For example, with 299 cached and 3 new,
     * the size reaches 302 and deleteNum is 2, so the last two, oldest, entries are removed.
     */
    fun addChapters(chapters: ArrayList<ReadPageChapterInfo>) {
        if (chapters.isEmpty()) return
        chapters.forEach {
            if (!readPageChapterInfoList.any { temp ->
                    temp.bookId == it.bookId && temp.chapterIndex == it.chapterIndex
                }) {
                readPageChapterInfoList.add(0, it)
            }
        }
        if (readPageChapterInfoList.size > cacheMax) {
            val deleteNum = readPageChapterInfoList.size - cacheMax
            if (deleteNum >= 0) {
                for (i in 0 until deleteNum) {
                    try {
                        readPageChapterInfoList.removeAt(readPageChapterInfoList.size - 1)
                    } catch (e: Exception) {
                        //ignore
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this instance so callers don't write the HashMap at the same moment. A later
     * watermark for the same chapter id replaces the earlier one.
     */
    @Synchronized
    fun addNewWatermarkList(list: ArrayList<ReadPageWatermark>) {
        list.forEach {
            if (!it.chapterId.isNullOrBlank()) {
                watermarkMap[it.chapterId] = it
            }
        }
    }

    /**
     * Returns the first match from the front, which is the most recently added chapter with that
     * id, or null when nothing matches.
     */
    fun getChapterByChapterId(chapterId: String?): ReadPageChapterInfo? {
        return readPageChapterInfoList.firstOrNull {
            it.chapter.id == chapterId
        }
    }

    /**
     * Matches on chapterIndex alone, not bookId, so the most recently added entry with that index
     * wins.
     */
    fun getChapterByChapterIndex(chapterIndex: Int): ReadPageChapterInfo? {
        return readPageChapterInfoList.firstOrNull {
            it.chapterIndex == chapterIndex
        }
    }

    /**
     * Empties the chapter cache, clears the popup view's icon drawable, and then drops the view
     * reference. Exceptions are swallowed.
     */
    fun release() {
        try {
            readPageChapterInfoList.clear()
            if (readPagePopupTaskEntryInfoView != null) {
                readPagePopupTaskEntryInfoView!!.clearIconDrawable()
            }
            readPagePopupTaskEntryInfoView = null
        } catch (e: Exception) {
            //ignore
        }
    }


    /**
     * Does nothing when no cached chapter has that index. Passing null clears the existing
     * preview.
     */
    fun setChapterPreviewContentByChapterIndex(chapterIndex: Int, previewPage: ChapterPreviewPage?){
        getChapterByChapterIndex(chapterIndex)?.also {
            it.previewPage = previewPage
        }
    }

    fun hasFooterAd(): Boolean = footerAdList.isNotEmpty()

    fun hasFreeChapterEndAd(): Boolean = freeChapterEndAdList.isNotEmpty()

    fun hasPaidChapterEndAd(): Boolean = paidChapterEndAdList.isNotEmpty()

    /**
     * True only for the exact string "3". The default "0" and any other value give false.
     */
    fun isFullBook(): Boolean = isFull == "3"



}
