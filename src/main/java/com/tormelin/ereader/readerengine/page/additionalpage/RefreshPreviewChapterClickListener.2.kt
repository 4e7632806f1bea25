/*
 * Requests a reload of the preview chapter by posting Unit to readPageRefreshPreviewChapter, and
 * it holds no state.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 重新加载章节信息监听器
 */
internal class RefreshPreviewChapterClickListener : Function1<View, Unit> {
    override fun invoke(view: View) {
        LiveEventBus.get<Any>("readPageRefreshPreviewChapter")
            .post(Unit)
    }
}
