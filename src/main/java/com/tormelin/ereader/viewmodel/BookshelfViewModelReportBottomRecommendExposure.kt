package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.BookshelfBottomRecommendBook

import java.util.ArrayList

fun BookshelfViewModel.reportBottomRecommendExposure(
    exposurePositionList: ArrayList<Int>,
    bottomRecommendBookList: List<BookshelfBottomRecommendBook>
) {
    val reportExposureList = ArrayList<String>()
    // Out-of-range positions yield null and are skipped. Nothing is reported when no position
    // matches.
    for (position in exposurePositionList) {
        try {
            val book = bottomRecommendBookList.getOrNull(position)
            book?.let {
                reportExposureList.add(book.cdTrackPosition)
            }
        } catch (e: Exception) {
        }
    }
    if (reportExposureList.isNotEmpty()) {
        SensorsDataHelper.reportCDExposure(20100100L, reportExposureList)
    }
}
