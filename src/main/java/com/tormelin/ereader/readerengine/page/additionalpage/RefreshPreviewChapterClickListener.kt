/*
 * Click handler that posts Unit on the readPageRefreshPreviewChapter bus channel and ignores the
 * clicked view.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus

object RefreshPreviewChapterClickListener : (View) -> Unit {

    override fun invoke(view: View) {
        LiveEventBus.get<Any>("readPageRefreshPreviewChapter").post(Unit)
    }
}
