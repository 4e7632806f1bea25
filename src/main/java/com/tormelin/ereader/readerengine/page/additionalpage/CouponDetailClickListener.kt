/*
 * Shows a chapter coupon's detail text by posting it to the readPagePayHintQuestionShowDetailDesc
 * channel when tapped.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View
import com.tormelin.ereader.model.ChapterPreviewCouponInfo
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 优惠券详情点击监听器
 */
internal class CouponDetailClickListener(
    private val chapterCouponInfo: ChapterPreviewCouponInfo
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Null, empty or whitespace-only detail text posts nothing.
        if (!chapterCouponInfo.descDetail.isNullOrBlank()) {
            LiveEventBus.get<Any>("readPagePayHintQuestionShowDetailDesc")
                .post(chapterCouponInfo.descDetail)
        }
    }
}
