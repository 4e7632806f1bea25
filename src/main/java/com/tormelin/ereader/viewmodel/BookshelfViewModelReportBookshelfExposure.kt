package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook

import java.util.ArrayList
import java.util.HashMap

fun BookshelfViewModel.reportBookshelfExposure(
    exposurePositionList: ArrayList<Int>,
    bookshelfItemList: List<BookshelfAdapterItem>
) {
    val reportExposureBookTrackPositionList = ArrayList<String>()
    val reportExposureAdList = ArrayList<String>()
    // Positions past the list end are skipped via getOrNull. A failure on one position is
    // swallowed so the remaining positions still get reported.
    for (position in exposurePositionList) {
        try {
            val bookshelfItem = bookshelfItemList.getOrNull(position)
            bookshelfItem?.let {
                val book = bookshelfItem.data
                if (bookshelfItem.itemType == 1 && book is BookshelfBook) {
                    reportExposureBookTrackPositionList.add(book.cdTrackPosition)
                } else if (bookshelfItem.itemType == 3) {
                    //书架信息流广告曝光
                    val extendInfo = HashMap<String, Any>()
                    extendInfo["position"] = 20110100L
                    // One-based, so the ad at list position 4 reports index 5.
                    extendInfo["index"] = position + 1
                    extendInfo["modulename"] = "bookshelfNativeAd"
                    extendInfo["type"] = 6
                    extendInfo["serial"] = 2
                    val extendInfoStr = GsonUtil.toJsonStr(extendInfo)
                    reportExposureAdList.add(extendInfoStr)
                }
            }
        } catch (e: Exception) {
        }
    }
    // All exposed books go into a single batched report, sent only when at least one was found.
    if (reportExposureBookTrackPositionList.isNotEmpty()) {
        //书架图书曝光
        val extendInfo = HashMap<String, Any>()
        extendInfo["position"] = 20000000L
        extendInfo["moduleid"] = UserManager.userGroupType
        SensorsDataHelper.reportCDExposure(
            extendInfo,
            reportExposureBookTrackPositionList
        )
    }
    if (reportExposureAdList.isNotEmpty()) {
        //书架信息流广告曝光
        SensorsDataHelper.reportCDExposure(20110100L, reportExposureAdList)
        //去除广告按钮曝光
        if (bookshelfAdConfigObservable.value?.showRemoveAd == true) {
            SensorsDataHelper.reportCDExposure(20110000L)
        }
    }
}
