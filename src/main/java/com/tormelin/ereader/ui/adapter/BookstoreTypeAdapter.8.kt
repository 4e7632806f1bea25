package com.tormelin.ereader.ui.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R

/**
 * Multi-type bookstore adapter. Each setupType* method binds one section layout: a title, an
 * optional "more" button and a nested horizontal book list with its own exposure helper.
 */
class BookstoreTypeAdapter(
    val lifecycleOwner: LifecycleOwner,
    val exposureCount: Int
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(null) {

    /**
     * One helper is appended on every bind, so rebinding the same holder adds another entry
     * instead of replacing the old one.
     */
    val exposureHelpers = ArrayList<RecyclerViewExposureSimpleHelper>()

    /**
     * Binds an H1 section. Book items use BookstoreTypeH1TypeAdapter in a grid with
     * data.header.rowLength rows.
     */
    fun setupTypeH1Data(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        // The button shows only when both text and link are non-blank, and the icon is requested
        // only for a visible button.
        if (data.header.buttonText.isNullOrBlank()
            || data.header.buttonLink.isNullOrBlank()
        ) {
            // In BaseViewHolder.setGone, false hides the view and true shows it.
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderButtonClick2(data, it)
            }

            // The loaded icon goes to the end (right) compound drawable of moreBtn through the
            // target class.
            if (!data.header.buttonIcon.isNullOrBlank()) {
                val imgRequest = ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .target(ButtonIconTargetH1(holder))
                    .placeholder(exposureCount)
                    .build()

                Coil.imageLoader(mContext).enqueue(imgRequest)
            }
        }

        bindHeader(holder, item.data)

        val bookAdapter = BookstoreTypeH1TypeAdapter(isNightMode())
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            onH1ItemClick(bookAdapter, this, data, adapter, view, position)
        }

        val r = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        r.adapter = bookAdapter
        // rowLength is the span count and must be at least 1, or GridLayoutManager throws. In a
        // horizontal grid spans are rows, so rowLength 3 with 7 books gives 3 rows over 3 columns.
        r.layoutManager = GridLayoutManager(r.context, data.header.rowLength, GridLayoutManager.HORIZONTAL, false)

        bookAdapter.setNewData(data.books)

        // An item counts as exposed once 10 percent of its view is visible.
        val helper = RecyclerViewExposureSimpleHelper(
            r,
            expoPercentView = 10, listener = object :
                RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureItemPosList: ArrayList<Int>) {
                    // With no listener nothing is reported. Positions with no item or an
                    // unparseable link are skipped, so ids can be shorter than the position list,
                    // even empty, and the report is still sent.
                    getListener()?.let { l ->
                        val ids = ArrayList<String>()
                        for (pos in exposureItemPosList) {
                            val b = bookAdapter.getItem(pos) ?: continue
                            val t = NdActionUtil.parseLink(b.link) ?: continue
                            ids.add(t.trackParam)
                        }
                        l.onExposureReport(data.header.cdTrackPosition, ids)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner,
            false
        )
        // Stored on the item view so the helper can be reached from the view later.
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, helper)

        exposureHelpers.add(helper)
    }

    /**
     * Same flow as setupTypeH1Data, with H10 adapters, click handlers and icon target.
     */
    fun setupTypeH10Data(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        if (data.header.buttonText.isNullOrBlank()
            || data.header.buttonLink.isNullOrBlank()
        ) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderButtonClick3(data, it)
            }

            if (!data.header.buttonIcon.isNullOrBlank()) {
                val imgRequest = ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .target(ButtonIconTargetH10(holder))
                    .placeholder(exposureCount)
                    .build()

                Coil.imageLoader(mContext).enqueue(imgRequest)
            }
        }

        bindHeader(holder, item.data)

        val bookAdapter = BookstoreTypeH10TypeAdapter(isNightMode())
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            onH10ItemClick(bookAdapter, this, data, adapter, view, position)
        }

        val r = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        r.adapter = bookAdapter
        r.layoutManager = GridLayoutManager(r.context, data.header.rowLength, GridLayoutManager.HORIZONTAL, false)

        bookAdapter.setNewData(data.books)

        val helper = RecyclerViewExposureSimpleHelper(
            r,
            expoPercentView = 10, listener = object :
                RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureItemPosList: ArrayList<Int>) {
                    getListener()?.let { l ->
                        val ids = ArrayList<String>()
                        for (pos in exposureItemPosList) {
                            val b = bookAdapter.getItem(pos) ?: continue
                            val t = NdActionUtil.parseLink(b.link) ?: continue
                            ids.add(t.trackParam)
                        }
                        l.onExposureReport(data.header.cdTrackPosition, ids)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner,
            false
        )
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, helper)

        exposureHelpers.add(helper)
    }

    /**
     * Binds an H6 section, where the first book is shown as a large header and the rest go into a
     * two-row grid.
     */
    fun setupTypeH6Data(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        if (data.header.buttonText.isNullOrBlank()
            || data.header.buttonLink.isNullOrBlank()
        ) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderButtonClick4(data, it)
            }

            if (!data.header.buttonIcon.isNullOrBlank()) {
                val imgRequest = ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .target(MoreButtonDrawableCallback2(holder))
                    .placeholder(exposureCount)
                    .build()

                Coil.imageLoader(mContext).enqueue(imgRequest)
            }
        }

        bindHeader(holder, item.data)

        // The first book is shown by the header adapter, the rest by the grid adapter.
        val headerAdapter = BookstoreTypeH6HeaderTypeAdapter(isNightMode())
        headerAdapter.setOnItemClickListener { adapter, view, position ->
            onH6HeaderItemClick(headerAdapter, this, data, adapter, view, position)
        }
        val headerData = ArrayList<BookstoreChannelItemBook>()
        // With no books the header list stays empty.
        data.books.getOrNull(0)?.let {
            headerData.add(it)
        }
        headerAdapter.setNewData(headerData)


        val bookAdapter = BookstoreTypeH6TypeAdapter(isNightMode())
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            onH6ItemClick(bookAdapter, this, headerData, data, adapter, view, position)
        }

        // subList is a view over data.books, not a copy, so changes to data.books show through.
        // With 5 books, book 0 goes to the header and books 1 to 4 go to the grid.
        val footData = if (data.books.size > 1) {
            data.books.subList(1, data.books.size)
        } else {
            ArrayList<BookstoreChannelItemBook>()
        }
        bookAdapter.setNewData(footData)


        // In this horizontal grid the 2 spans are two rows. H6SpanSizeLookup lets the header take
        // both.
        val layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)
        layoutManager.spanSizeLookup = H6SpanSizeLookup()

        val r = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        r.adapter = ConcatAdapter(headerAdapter, bookAdapter)
        r.layoutManager = layoutManager

        val helper = RecyclerViewExposureSimpleHelper(
            r,
            expoPercentView = 10, listener = object :
                RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureItemPosList: ArrayList<Int>) {
                    getListener()?.let { l ->
                        val ids = ArrayList<String>()
                        for (pos in exposureItemPosList) {
                            val b = bookAdapter.getItem(pos) ?: continue
                            val t = NdActionUtil.parseLink(b.link) ?: continue
                            ids.add(t.trackParam)
                        }
                        l.onExposureReport(data.header.cdTrackPosition, ids)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner,
            false
        )
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, helper)

        exposureHelpers.add(helper)
    }

    // The header item spans both rows of the grid.
    private class H6SpanSizeLookup() : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Position 0 is always the header whenever anything is shown, because headerData holds
            // the first book whenever books is non-empty.
            return if (position == 0) {
                2
            } else {
                1
            }
        }
    }

    /**
     * Puts the icon at the end of moreBtn: the placeholder on start, the result on success, and
     * nothing on error, so a failed load leaves the button without an icon.
     */
    private inner class ButtonIconTargetH1(
        private val holder: BaseViewHolder
    ) : Target {
        override fun onError(error: Drawable?) {
            super.onError(error)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, null, null)

        }

        override fun onStart(placeholder: Drawable?) {
            super.onStart(placeholder)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, placeholder, null)
        }

        override fun onSuccess(result: Drawable) {
            super.onSuccess(result)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, result, null)
        }
    }

    /**
     * Same behavior as ButtonIconTargetH1, used by H10 sections.
     */
    private inner class ButtonIconTargetH10(
        private val holder: BaseViewHolder
    ) : Target {
        override fun onError(error: Drawable?) {
            super.onError(error)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, null, null)

        }

        override fun onStart(placeholder: Drawable?) {
            super.onStart(placeholder)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, placeholder, null)
        }

        override fun onSuccess(result: Drawable) {
            super.onSuccess(result)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, result, null)
        }
    }

    /**
     * Same behavior as ButtonIconTargetH1, used by H6 sections.
     */
    private inner class MoreButtonDrawableCallback2(
        private val holder: BaseViewHolder
    ) : Target {
        override fun onError(error: Drawable?) {
            super.onError(error)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, null, null)

        }

        override fun onStart(placeholder: Drawable?) {
            super.onStart(placeholder)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, placeholder, null)
        }

        override fun onSuccess(result: Drawable) {
            super.onSuccess(result)
            holder.getView<TextView>(R.id.moreBtn)
                .setCompoundDrawables(null, null, result, null)
        }
    }
}
