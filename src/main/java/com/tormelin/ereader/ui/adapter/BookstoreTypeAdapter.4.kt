package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.BookstoreChannelItemReport
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R
import java.util.ArrayList

/**
 * Multi-item adapter for bookstore sections, where each bind method fills one section row and
 * gives it a fresh nested book adapter. It starts with an empty list, so nothing shows until data
 * is set.
 */
class BookstoreTypeAdapter(
    val lifecycleOwner: LifecycleOwner,
    val iconPlaceholder: Int
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(mutableListOf<BookstoreTypeAdapterItem?>()) {

    val exposureHelpers: ArrayList<RecyclerViewExposureSimpleHelper> = ArrayList()

    /**
     * Three-column grid section with an optional "more" button, which appears only when both its
     * text and its link are non-blank.
     */
    fun bindGridBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            // In this holder, the second argument of setGone is visibility: false sets the view
            // GONE and true makes it visible.
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onBookListHeaderClick(this, data, it)
            }

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                // The icon is requested only when the button is shown and the icon URL is
                // non-blank. Loading is asynchronous, so the placeholder shows until the target
                // receives the image.
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(iconPlaceholder)
                    .target(GridBookIconTarget(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        // A new nested adapter is built on every bind, so item clicks always reach the data of the
        // section currently bound. The night-mode flag is read once here and stays fixed for that
        // adapter.
        val adapter = BookstoreTypeA8TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookListItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = GridLayoutManager(bookListView.context, 3, RecyclerView.VERTICAL, false)
        // Recycled rows keep their RecyclerView and its decorations. Without this check, every
        // rebind would add another spacing decoration and the gaps would keep growing.
        if (bookListView.itemDecorationCount < 1) {
            // The first argument matches the span count of 3 set on the layout manager just above,
            // so change both together.
            bookListView.addItemDecoration(GridSpaceDecoration(3, 95.dp, 19.dp))
        }
        adapter.setNewData(data.books)
    }

    /**
     * The refresh button depends only on non-blank text, not on the link, so its tag may carry a
     * null or blank link. Unlike the other sections, the click handler here also receives the
     * holder.
     */
    fun bindGridRefreshSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank()) {
            holder.setGone(R.id.refreshBtn, false)
        } else {
            holder.setGone(R.id.refreshBtn, true)
            holder.setText(R.id.refreshBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.refreshBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            holder.setOnClickListener(R.id.refreshBtn) {
                onBookBannerHeaderClick(this, data, holder, it)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA7TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookBannerItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = GridLayoutManager(bookListView.context, 3, RecyclerView.VERTICAL, false)
        if (bookListView.itemDecorationCount < 1) {
            bookListView.addItemDecoration(GridSpaceDecoration(3, 95.dp, 19.dp))
        }
        adapter.setNewData(data.books)
    }

    fun bindTwoColumnBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            holder.setOnClickListener(R.id.moreBtn) {
                onBookRankHeaderClick(this, data, it)
            }

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(iconPlaceholder)
                    .target(TwoColumnBookIconTarget(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA6TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookRankItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        // This section uses two columns, and the decoration's first argument is kept at 2 to
        // match.
        bookListView.layoutManager = GridLayoutManager(bookListView.context, 2, RecyclerView.VERTICAL, false)
        if (bookListView.itemDecorationCount < 1) {
            bookListView.addItemDecoration(GridSpaceDecoration(2, 151.dp, 19.dp))
        }
        adapter.setNewData(data.books)
    }

    /**
     * Single-column list with a "see all" button. No header icon is loaded and no spacing
     * decoration is added.
     */
    fun bindSeeAllBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.seeAllBtn, false)
        } else {
            holder.setGone(R.id.seeAllBtn, true)
            holder.setText(R.id.seeAllBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.seeAllBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))
            holder.setOnClickListener(R.id.seeAllBtn) {
                onBookCarouselHeaderClick(this, data, it)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA5TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookCarouselItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    fun bindLinearMoreBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onBookTabHeaderClick(this, data, it)
            }
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(iconPlaceholder)
                    .target(LinearMoreBookIconTarget(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA4TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookTabItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    fun bindFeatureBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onBookFeatureHeaderClick(this, data, it)
            }
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(iconPlaceholder)
                    .target(FeatureBookIconTarget(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA3TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookFeatureItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    /**
     * No title or header is bound here; only the nested list is filled.
     */
    fun bindPlainBookList(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val adapter = BookstoreTypeA2TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookPlainItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    /**
     * Consecutive "A1" rows read as one block, because only the first row of a run shows its head.
     */
    fun bindHeadedBookList(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        // The head is hidden when the section right before is also an "A1" section.
        val previousPos = holder.position - 1
        // For the first row previousPos is -1 and the lookup is skipped. A missing item or header
        // also gives null, so in both cases the head stays visible.
        val previousStyle = if (previousPos > -1) getItem(previousPos)?.data?.header?.style else null
        if (previousStyle == "A1") {
            holder.setGone(R.id.headView, false)
        } else {
            holder.setGone(R.id.headView, true)
        }

        val adapter = BookstoreTypeA1TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onBookCoverItemClick(adapter, this, data, baseQuickAdapter, view, position)
        }
        holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        }
        adapter.setNewData(data.books)
    }

}
