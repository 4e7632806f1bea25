/*
 * Passes the sneak preview's ndAction to the pay hint view's handleNdAction when tapped.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.model.ChapterPreviewSneakPreview

internal class SneakPreviewNdActionClickListener(
    private val sneakPreview: ChapterPreviewSneakPreview,
    private val payHintView: ReadPagePayHintCView
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Null or blank actions are ignored.
        if (!sneakPreview.ndAction.isNullOrBlank()) {
            payHintView.handleNdAction(sneakPreview.ndAction)
        }
    }
}
