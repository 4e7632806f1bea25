/*
 * Shows the sneak preview's detail description through readPagePayHintQuestionShowDetailDesc and
 * reports the click, but only when a non-blank description exists.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ChapterPreviewSneakPreview
import com.jeremyliao.liveeventbus.LiveEventBus

internal class SneakPreviewDetailClickListener(
    private val sneakPreview: ChapterPreviewSneakPreview?,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A null sneakPreview yields a null description, which counts as blank, so neither the
        // event nor the report happens.
        if (!sneakPreview?.detailDesc.isNullOrBlank()) {
            LiveEventBus.get<Any>("readPagePayHintQuestionShowDetailDesc")
                .post(sneakPreview?.detailDesc)
            val cdData = HashMap<String, Any>()
            cdData["position"] = 50500301L
            cdData["source"] = payHintView.previewPage?.userGroup ?: 1
            cdData["bookid"] = payHintView.bookInfo?.id ?: ""
            SensorsDataHelper.reportCDClick(cdData)
        }
    }
}
