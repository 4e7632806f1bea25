package com.tormelin.ereader.ui.adapter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 書架头部頻道数据构造适配器
 */
class BookstoreTypeAdapter @JvmOverloads constructor(list: ArrayList<BookstoreTypeAdapterItem>? = null, private val lifecycleOwner: LifecycleOwner? = null, private val exposureEnabled: Boolean = false) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(list) {

    /**
     * While this is null, every click does nothing except the analytics tracking in the header and
     * single-book handlers.
     */
    var listener: BookstoreItemClickListener? = null

    private val exposureCount = 0

    /**
     * The lazy list reads recyclerView only on first access, not at construction. NONE mode has no
     * locking, so that first access must come from a single thread.
     */
    private val exposureHelpers2 by lazy(LazyThreadSafetyMode.NONE) {
        lifecycleOwner?.let {
            listOf(
                RecyclerViewExposureSimpleHelper(it, this.recyclerView),
                RecyclerViewExposureSimpleHelper(it, this.recyclerView),
                RecyclerViewExposureSimpleHelper(it, this.recyclerView)
            )
        }
    }

    /**
     * This list reads recyclerView while the adapter is still being constructed, unlike the lazy
     * list above. Both lists are null when no lifecycleOwner is given.
     */
    private val exposureHelpers = lifecycleOwner?.let {
        arrayListOf(
            RecyclerViewExposureSimpleHelper(it, recyclerView),
            RecyclerViewExposureSimpleHelper(it, recyclerView),
            RecyclerViewExposureSimpleHelper(it, recyclerView)
        )
    }

    // 子列表圖書點擊，切換并閱讀
    private fun onTypeA9BookClick(bookAdapter: BookstoreTypeA9TypeAdapter, item: BookstoreChannelItem, position: Int) {
        // getItem gives null for a position with no book, and the click is then dropped without
        // notifying the listener. The position passed on is the index in the child list, and the
        // whole item.books list goes with it.
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    // 模塊頭部按鈕點擊，打開超鏈接
    @SensorsDataInstrumented
    private fun onTypeA9HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        // Tracking runs after the listener, so it is recorded even when no listener is set. If the
        // listener throws, the click is not tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA8BookClick(bookAdapter: BookstoreTypeA8TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA8HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA7BookClick(bookAdapter: BookstoreTypeA7TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    // 探索模塊頭部點擊，位置需減去頭部數量
    @SensorsDataInstrumented
    private fun onTypeA7HeaderClick(item: BookstoreChannelItem, holder: BaseViewHolder, view: View) {
        // holder.position counts header views, so subtracting headerLayoutCount gives the index
        // into the data list. With one header, holder position 3 becomes item index 2.
        listener?.onBannerHeaderClick(item.header.id, holder.position - headerLayoutCount, item.skipBooks, item.books.size, item.header.bookstoreItemType)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA6BookClick(bookAdapter: BookstoreTypeA6TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA6HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA5BookClick(bookAdapter: BookstoreTypeA5TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA5HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA4BookClick(bookAdapter: BookstoreTypeA4TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA4HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA3BookClick(bookAdapter: BookstoreTypeA3TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA3HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA2BookClick(bookAdapter: BookstoreTypeA2TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    private fun onTypeA1BookClick(bookAdapter: BookstoreTypeA1TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    private fun onTypeA13BookClick(bookAdapter: BookstoreTypeA13TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA13HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onTypeA12BookClick(bookAdapter: BookstoreTypeA12TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA12HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * This does the same as the per-type header handlers: it opens buttonLink with the header's
     * cdTrackPosition.
     */
    @SensorsDataInstrumented
    private fun onHeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onItemHeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // 單本圖書點擊，切換并閱讀
    @SensorsDataInstrumented
    private fun onBookClick(position: Int, book: BookstoreChannelItemBook, item: BookstoreChannelItem, view: View) {
        // position is passed through unchanged. Unlike the child-list handlers, there is no null
        // check and the click is always tracked.
        listener?.onBookPageChanged(position, book, item.books)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
