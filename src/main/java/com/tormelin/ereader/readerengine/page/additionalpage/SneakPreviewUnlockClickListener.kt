/*
 * Handles the sneak preview unlock button. Without a link it posts the pay hint view's current
 * chapter to readPageUnlockCurrentChapter, otherwise it hands the link to handleNdAction, and in
 * both cases it reports the click.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterPreviewNewHalfScreenItemBtn
import com.jeremyliao.liveeventbus.LiveEventBus

internal class SneakPreviewUnlockClickListener(
    private val btn: ChapterPreviewNewHalfScreenItemBtn?,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A null button makes the tap do nothing, including no report.
        if (btn != null) {
            if (btn.link.isNullOrBlank()) {
                // If chapterInfo is null nothing is posted, yet the click is still reported.
                payHintView.chapterInfo?.let {
                    LiveEventBus.get<Any>("readPageUnlockCurrentChapter").post(it)
                }
            } else {
                payHintView.handleNdAction(
                    btn.link
                )
            }
            val cdData = HashMap<String, Any>()
            cdData["position"] = 50500200L
            cdData["source"] = payHintView.previewPage?.userGroup ?: 1
            cdData["bookid"] = payHintView.bookInfo?.id ?: ""
            SensorsDataHelper.reportCDClick(cdData)
        }
    }
}
