/*
 * Forwards the chapter preview ad, which may be null, to readPagePayHintNormalWatchAdClick, then
 * reports the click with the pay hint view's user group and book id.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterPreviewAd
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 看广告点击
 */
internal class WatchAdClickListener(
    private val previewAd: ChapterPreviewAd?,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        LiveEventBus.get<Any>("readPagePayHintNormalWatchAdClick")
            .post(previewAd)
        val cdData = HashMap<String, Any>()
        cdData["position"] = 50500500L
        // Source defaults to 1 and bookid to empty text when the view has no preview page or book.
        cdData["source"] = payHintView.previewPage?.userGroup ?: 1
        cdData["bookid"] = payHintView.bookInfo?.id ?: ""
        SensorsDataHelper.reportCDClick(cdData)
    }
}
