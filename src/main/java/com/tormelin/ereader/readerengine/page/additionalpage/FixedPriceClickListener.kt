/*
 * Handles the fixed-price purchase button. With no link it posts Unit to
 * readPagePayHintFixedPriceBuy, otherwise it hands the link to the pay hint view's handleNdAction,
 * and either way it then reports the click.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterPreviewNewHalfScreenItemBtn
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 固定价格购买
 */
internal class FixedPriceClickListener(
    private val btn: ChapterPreviewNewHalfScreenItemBtn,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A blank link counts as absent, so whitespace-only links also take the event path.
        if (btn.link.isNullOrBlank()) {
            LiveEventBus.get<Any>("readPagePayHintFixedPriceBuy").post(Unit)
        } else {
            payHintView.handleNdAction(
                btn.link, 101
            )
        }
        // This report runs on both branches, after the purchase step.
        val cdData = HashMap<String, Any>()
        cdData["position"] = 50500100L
        cdData["source"] = payHintView.previewPage?.userGroup ?: 1
        cdData["bookid"] = payHintView.bookInfo?.id ?: ""
        SensorsDataHelper.reportCDClick(cdData)
    }
}
