/*
 * Holds one page of a book's chapter list, filled from JSON through the Gson SerializedName keys,
 * together with the reading page's ad, watermark, pricing and pagination settings. It is
 * Serializable, so an instance can be passed along whole. isFull is its only mutable field:
 * isFullBook reads it and setFullBookOwned overwrites it.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so the class can be built with no arguments, and fields whose
 * keys are absent keep these defaults.
 */
data class ChapterListPage(
    //普通免费章节base url
    val normalBaseUrl: String = "",
    //收费章节base url
    val vipBaseUrl: String = "",
    //章节
    @SerializedName("pandanotes")
    val chapterList: ArrayList<Chapter> = ArrayList(),
    //分页信息
    @SerializedName("pageinfo")
    val pagination: Pagination = Pagination(),

    @SerializedName("isfull")
    var isFull: String = "",

    @SerializedName("FullPrice")
    val fullPrice: Int = 0,

    @SerializedName("FullPrice_original")
    val fullPriceOriginal: Int = 0,

    @SerializedName("FooterAdList")
    val footerAdList: ArrayList<ReadFooterAd> = ArrayList(),

    /**
     * 收费章节，阅读页展示广告的间隔章节次数
     */
    @SerializedName("ShowAdEveryChapterNum")
    val showAdEveryPaidChapterNum: Int = 0,

    @SerializedName("ChapterEndDelAd")
    val chapterEndRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(),

    @SerializedName("ChapterEndAdList")
    val paidChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(),

    /**
     * 免费章节，阅读页展示广告的间隔章节次数
     */
    @SerializedName("ShowAdEveryFreeChapterNum")
    val showAdEveryFreeChapterNum: Int = 0,

    /**
     * 免费章节的章末广告配置
     */
    @SerializedName("ChapterEndAdFreeList")
    val freeChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(),

    /**
     * 阅读页插入广告配置
     */
    @SerializedName("ReadPageInsertAdInfo")
    val pageInsertAdConfig: PageInsertAdConfig = PageInsertAdConfig(),

    @SerializedName("MenuDelAd")
    val menuRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(),

    /**
     * 阅读页看广告任务入口信息
     */
    @SerializedName("ReadPageActivityInfo")
    val watchAdTaskActivityInfo: ReadPagePopupTaskEntryInfo = ReadPagePopupTaskEntryInfo(),

    @SerializedName("CoolingRule")
    val watchAdTaskCoolingRule: ReadPageWatchAdTaskCoolingRule = ReadPageWatchAdTaskCoolingRule(),

    @SerializedName("Watermark")
    val watermarkList: ArrayList<ReadPageWatermark> = ArrayList(),

    ) : Serializable {

    fun isFullBook(): Boolean {
        // True only for the exact value "3"; "2", "" or any other string gives false. Ignoring
        // case changes nothing for a digit.
        return isFull.equals("3", ignoreCase = true)
    }

    // 本地将全本标记为已购
    fun setFullBookOwned() {
        // This changes only this in-memory instance. Because "2" is not "3", isFullBook returns
        // false afterwards.
        isFull = "2"
    }
}
