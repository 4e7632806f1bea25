/*
 * Forwards the possibly null preview ad to readPagePayHintWatchAdTaskClick and reports the click,
 * in the same steps as the normal watch-ad listener but on another channel.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterPreviewAd
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 看广告任务点击
 */
internal class WatchAdTaskClickListener(
    private val previewAd: ChapterPreviewAd?,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        LiveEventBus.get<Any>("readPagePayHintWatchAdTaskClick")
            .post(previewAd)
        // The event is posted even when previewAd is null, and the report follows unconditionally.
        val cdData = HashMap<String, Any>()
        cdData["position"] = 50500500L
        cdData["source"] = payHintView.previewPage?.userGroup ?: 1
        cdData["bookid"] = payHintView.bookInfo?.id ?: ""
        SensorsDataHelper.reportCDClick(cdData)
    }
}
