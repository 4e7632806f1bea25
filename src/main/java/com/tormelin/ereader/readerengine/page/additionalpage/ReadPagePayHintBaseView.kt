/*
 * Base for read-page payment hint views. Subclasses supply text scaling, hint text, book and
 * chapter binding, and the decision to show. doPayItem does not pay directly: it wraps its
 * arguments in a ReadPagePayRequestItem and posts that on the readPagePayHintDoPayItem bus
 * channel. viewCache and mReadBookControl are shared state for subclasses.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.View
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.jeremyliao.liveeventbus.LiveEventBus

abstract class ReadPagePayHintBaseView(context: Context) : AdditionalTxtLineView(context) {

    /**
     * Keyed view store for subclasses, and LinkedHashMap keeps insertion order.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The singleton is fetched on first access, not at construction.
     */
    val mReadBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }

    /**
     * 设置文字尺寸系数
     */
    abstract fun setTextSizeScale(scale: Float)

    /**
     * 设置提示文字列表
     */
    abstract fun setHintTexts(texts: ArrayList<String>)

    /**
     * 绑定书籍信息和章节信息
     */
    abstract fun bindBookAndChapter(
        bookInfo: ReadPageBookInfo,
        chapterInfo: ReadPageChapterInfo,
    )

    /**
     * 是否应显示提示
     */
    abstract fun shouldShowHint(): Boolean

    /**
     * 发送处理支付项事件
     */
    fun doPayItem(
        position: Int,
        chapterInfo: PayRequestItem,
        paymentTypeInfo: PaymentTypeInfo,
        from: Int,
        hint: String,
    ) {
        // Receivers on this channel get all five arguments in one item.
        LiveEventBus.get<Any>("readPagePayHintDoPayItem")
            .post(
                ReadPagePayRequestItem(
                    position, chapterInfo, paymentTypeInfo, from, hint,
                )
            )
    }
}
