package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelItemReport
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Multi-type bookstore list adapter. Click and exposure events go to listener; when it is null,
 * callbacks are dropped.
 */
class BookstoreTypeAdapter(
    val lifecycleOwner: LifecycleOwner,
    val exposureEnabled: Boolean,
    val exposureCount: Int,
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(null) {

    var listener: BookstoreTypeAdapterListener? = null
    val exposureHelpers = ArrayList<RecyclerViewExposureSimpleHelper>()

    fun bindSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(primaryTextColor)
        val buttonText = data.header.buttonText
        // With null or blank text the button gets no text, tag or click listener; those are set
        // only on the branch below.
        if (buttonText.isNullOrBlank()) {
            holder.setGone(R.id.seeAllBtn, false)
        } else {
            holder.setGone(R.id.seeAllBtn, true)
            holder.setText(R.id.seeAllBtn, data.header.buttonText)
            val seeAllReport = BookstoreChannelItemReport(data.header.buttonLink)
            holder.getView<TextView>(R.id.seeAllBtn).setTag(R.id.view_tag_bookstore_index_item, seeAllReport)
            holder.setOnClickListener(R.id.seeAllBtn) { view ->
                onBookGridHeaderClick(this@BookstoreTypeAdapter, data, view)
            }
        }

        bindHeader(holder, item.data)

        // A new inner adapter is built on each bind, so its click listener holds the current
        // section's data and never a recycled holder's earlier section.
        val adapter = BookstoreTypeA9TypeAdapter(isNightMode)
        adapter.setOnItemClickListener { quickAdapter, view, position -> onBookGridItemClick(adapter, this@BookstoreTypeAdapter, data, quickAdapter, view, position) }
        val recyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)

        // bindSection runs on every rebind of a recycled holder, so adding a decoration each time
        // would stack the spacing. The count check keeps it to one.
        if (recyclerView.itemDecorationCount < 1) {
            recyclerView.addItemDecoration(
                GridSpaceDecoration(3, 95.dp, 19.dp)
            )
        }
        // Data goes in only after the adapter and layout manager are attached.
        adapter.setNewData(data.books)
    }

    companion object {
        @SensorsDataInstrumented
        fun onHeaderItemTrack(adapter: BookstoreTypeAdapter, item: BookstoreChannelItem, holder: BaseViewHolder, view: View) {
            // The index sent excludes header views. With two header views, holder position 5
            // reports 3.
            adapter.listener?.onExposureReport(
                item.header.id,
                holder.position - adapter.headerLayoutCount,
                item.skipBooks,
                item.tagList.size,
                item.header.bookstoreItemType
            )
            // trackViewOnClick runs even when listener is null, so the click is still tracked
            // while the callback is skipped.
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onBookClick(adapter: BookstoreTypeAdapter, book: BookstoreChannelItemBook, header: BookstoreChannelItem, view: View) {
            // The book is always reported at page 0 here, whatever its place in header.books.
            adapter.listener?.onBookPageChanged(0, book, header.books)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun reportBookClick(skipReport: Boolean, adapter: BookstoreTypeAdapter, book: BookstoreChannelItemBook, holder: BaseViewHolder, view: View) {
            // When skipReport is true, both the click report and inReadBook are skipped, but
            // trackViewOnClick below still runs.
            if (!skipReport) {
                val values = HashMap<String, Any>()
                values["position"] = if (adapter.exposureEnabled) 50100503L else 30000006L
                // holder.position counts the adapter's header views, so they are subtracted and 1
                // is added for a 1-based rank. Example: one header view and holder position 3 give
                // listsort 3.
                values["listsort"] = holder.position - adapter.headerLayoutCount + 1
                values["booklistsort"] = book.sort
                values["bookid"] = book.bookId
                // sendid is sent only when exposure is enabled, the same condition that picks the
                // position code above.
                if (adapter.exposureEnabled) {
                    values["sendid"] = book.sendId
                }

                SensorsDataHelper.reportCDClick(values)
                AppBizDataManager.setReadPageInfo(book.bookId, "")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onStartReadingClick(adapter: BookstoreTypeAdapter, book: BookstoreChannelItemBook, view: View) {
            adapter.listener?.onLinkClick(book.startReadingLink, "")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderButtonClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderMoreClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderLinkClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderActionClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderSeeAllClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderEntryClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderJumpClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onHeaderNavigateClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        fun onH1ItemClick(adapter: BookstoreTypeH1TypeAdapter, adapter1: BookstoreTypeAdapter, item: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // A null item from getItem ends the click with no callback.
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position, it, item.books) }
        }

        fun onH2ItemClick(adapter: BookstoreTypeH2TypeAdapter, adapter1: BookstoreTypeAdapter, item: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position, it, item.books) }
        }

        fun onH3ItemClick(adapter: BookstoreTypeH3TypeAdapter, adapter1: BookstoreTypeAdapter, item: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position, it, item.books) }
        }

        fun onH4ItemClick(adapter: BookstoreTypeH4TypeAdapter, adapter1: BookstoreTypeAdapter, item: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position, it, item.books) }
        }

        fun onH6ItemClick(adapter: BookstoreTypeH6TypeAdapter, adapter1: BookstoreTypeAdapter, headerPart2: ArrayList<BookstoreChannelItemBook>, item: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Positions in this list are offset by the size of headerPart2, so they index into
            // item.books after those entries. Example: 2 entries in headerPart2 and position 0
            // give 2.
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position + headerPart2.size, it, item.books) }
        }

        fun onH6HeaderItemClick(adapter: BookstoreTypeH6HeaderTypeAdapter, adapter1: BookstoreTypeAdapter, headerPart1: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // No offset here, so positions index item.books from 0.
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position, it, headerPart1.books) }
        }

        fun onH10ItemClick(adapter: BookstoreTypeH10TypeAdapter, adapter1: BookstoreTypeAdapter, item: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { adapter1.listener?.onBookPageChanged(position, it, item.books) }
        }

        fun onS1TagClick(adapter: BookstoreTypeS1TypeAdapter, adapter1: BookstoreTypeAdapter, header: BookstoreChannelItem, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = adapter.getItem(position)
            // A null item or a null or blank link ends the click silently. This check makes the
            // non-null assertions below hold.
            if (item?.link.isNullOrBlank()) {
                return
            }

            adapter1.listener?.onLinkClick(item!!.link!!, header.header.cdTrackPosition)
        }

        fun onS2ItemClick(adapter: BookstoreTypeS2TypeAdapter, adapter1: BookstoreTypeAdapter, adapter2: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // A null item ends the click; the link is passed on with an empty track position.
            val item = adapter.getItem(position) ?: return
            adapter1.listener?.onLinkClick(item.link, "")
        }
    }
}
