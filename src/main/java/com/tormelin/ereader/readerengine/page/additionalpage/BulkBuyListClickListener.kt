/*
 * Reports the click-tracking position of the first discount entry in a chapter bulk-purchase list,
 * then posts that entry to the readPagePayViewBulkBuy channel.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 打包购买
 */
internal class BulkBuyListClickListener(
    private val discountInfoList: ArrayList<ChapterDiscountInfo>
) : (View) -> Unit {

    override fun invoke(view: View) {
        // Only the first entry is used, and an empty list makes the tap do nothing: no report and
        // no event.
        val firstChapter = discountInfoList.firstOrNull()
        if (firstChapter != null) {
            // cd
            SensorsDataHelper.reportCDClick(firstChapter.cdTrackPosition)
            // 事件
            LiveEventBus.get<Any>("readPagePayViewBulkBuy").post(firstChapter)
        }
    }
}
