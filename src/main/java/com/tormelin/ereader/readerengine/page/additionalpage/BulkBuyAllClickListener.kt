/*
 * Handles the bulk-buy-all button. It posts the button's link and unlock value as a
 * LocalBulkBuyAllInfo to the readPagePayViewBulkBuyAll channel, then reports the click under a
 * fixed position.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterPreviewNewHalfScreenItemBtn
import com.tormelin.ereader.model.LocalBulkBuyAllInfo
import com.jeremyliao.liveeventbus.LiveEventBus

internal class BulkBuyAllClickListener(
    private val btn: ChapterPreviewNewHalfScreenItemBtn,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        LiveEventBus.get<Any>("readPagePayViewBulkBuyAll")
            .post(LocalBulkBuyAllInfo(btn.link, btn.unlockValue))
        val cdData = HashMap<String, Any>()
        cdData["position"] = 50500700L
        // Source falls back to 1 when the preview page or its user group is missing, and bookid
        // falls back to empty text.
        cdData["source"] = payHintView.previewPage?.userGroup ?: 1
        cdData["bookid"] = payHintView.bookInfo?.id ?: ""
        SensorsDataHelper.reportCDClick(cdData)
    }
}
