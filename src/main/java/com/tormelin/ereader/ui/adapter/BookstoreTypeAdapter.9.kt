package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import coil.imageLoader
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R

/**
 * Multi-item adapter for bookstore channel rows; each bind method builds a fresh inner adapter and
 * a fresh exposure helper for its row.
 */
class BookstoreTypeAdapter(
    val lifecycleOwner: LifecycleOwner,
    val exposureEnabled: Boolean,
    val exposureCount: Int,
    val nightMode: Lazy<Boolean>,
    val exposureHelpers: ArrayList<RecyclerViewExposureSimpleHelper>
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(null) {

    var listener: BookstoreTypeAdapterListener? = null

    fun bindTypeH5Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val channelItem = item.data

        holder.getView<TextView>(R.id.titleView).apply {
            text = channelItem.header.title
            setTextColor(getPrimaryTextColor())
        }

        // The more button shows only when both its text and its link are non-blank; the icon is
        // optional on top of that.
        if (!channelItem.header.buttonText.isNullOrBlank() && !channelItem.header.buttonLink.isNullOrBlank()) {
            // In this holder API, true makes the view VISIBLE and false makes it GONE.
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, channelItem.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) { v ->
                onHeaderButtonClick5(this@BookstoreTypeAdapter, channelItem, v)
            }
            if (!channelItem.header.buttonIcon.isNullOrBlank()) {
                val request = ImageRequest.Builder(mContext)
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(channelItem.header.buttonIcon)
                    .Wwwwwwwwwwwwwwwww(exposureCount)
                    .Wwwwwwwwwwwww(MoreButtonDrawableCallback3(holder))
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww()
                mContext.imageLoader.enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }

        bindHeader(holder, item.data)

        val bookViewPager: ViewPager2 = holder.getView(R.id.bookViewPager)
        // A new inner adapter is created on every bind, so night mode is read at bind time, not
        // kept from an earlier bind.
        val typeH5Adapter = BookstoreTypeH5Adapter(isNightMode()).apply {
            setBooks(channelItem.books)
        }
        val pageTransformer = H5PageTransformer()
        bookViewPager.adapter = typeH5Adapter
        bookViewPager.setPageTransformer(pageTransformer)
        bookViewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Up to six pages on each side of the current one stay laid out.
        bookViewPager.offscreenPageLimit = 6
        bookViewPager.registerOnPageChangeCallback(H5PageChangeCallback(typeH5Adapter, bookViewPager, true, this@BookstoreTypeAdapter, holder))
        typeH5Adapter.setListener(H5BookClickListener(
            bookViewPager,
            typeH5Adapter, this@BookstoreTypeAdapter, channelItem))

        holder.setBackgroundRes(R.id.contentGroupView, if (isNightMode()) R.drawable.bookstore_item_type_h5_bg_night else R.drawable.bookstore_item_type_h5_bg)
        // Night mode uses translucent white (alpha 0x61, about 38%, and 0xde, about 87%); day mode
        // uses opaque white.
        holder.setTextColor(R.id.bookDescView, if (isNightMode()) Color.parseColor("#61ffffff") else Color.parseColor("#ffffff"))
        holder.setTextColor(R.id.bookNameView, if (isNightMode()) Color.parseColor("#deffffff") else Color.parseColor("#ffffff"))
        holder.setTextColor(R.id.startReadBtn, if (isNightMode()) Color.parseColor("#deffffff") else Color.parseColor("#ffffff"))

        // The channel must hold at least one book, since first() throws on an empty list. The
        // listener is told about the first book on every bind of this row.
        listener?.onBookClick(item.data.books.first())
        bindBook(holder, item.data.books.first())

        // The pager's inner RecyclerView is its first child
        val exposureHelper = RecyclerViewExposureSimpleHelper(bookViewPager.children.first() as RecyclerView, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            override fun onExposure(indexList: ArrayList<Int>) {
                this@BookstoreTypeAdapter.listener?.let { listener ->
                    val actions = ArrayList<String>()
                    // Positions with no book are dropped, and books whose link gives no action id
                    // add nothing. For example, positions [0, 1, 2] where book 1 has no action id
                    // give two ids. The report is still sent when the list is empty.
                    indexList.mapNotNull {
                        val book = typeH5Adapter.getBook(it)
                        book
                    }.forEach {
                        NdActionUtil.parseActionLink(it.link)?.cdActionId?.also {
                            actions.add(it)
                        }
                    }
                    listener.onExposureReport(channelItem.header.cdTrackPosition, actions)
                }
            }
        }, lifecycleOwner, false)
        // The tag lets later code find this row's helper from its item view. Every bind also
        // appends a new helper to the shared list.
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    fun bindTypeH4Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val channelItem = item.data

        holder.getView<TextView>(R.id.titleView).apply {
            text = channelItem.header.title
            setTextColor(getPrimaryTextColor())
        }

        if (!channelItem.header.buttonText.isNullOrBlank() && !channelItem.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, channelItem.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) { v ->
                onHeaderButtonClick6(this@BookstoreTypeAdapter, channelItem, v)
            }
            if (!channelItem.header.buttonIcon.isNullOrBlank()) {
                val request = ImageRequest.Builder(mContext)
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(channelItem.header.buttonIcon)
                    .Wwwwwwwwwwwwwwwww(exposureCount)
                    .Wwwwwwwwwwwww(MoreButtonDrawableCallback4(holder))
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww()
                mContext.imageLoader.enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }

        bindHeader(holder, item.data)

        val bookTypeH4TypeAdapter = BookstoreTypeH4TypeAdapter(isNightMode()).apply {
            setOnItemClickListener { adapter, view, position ->
                onH4ItemClick(this, this@BookstoreTypeAdapter, channelItem, adapter, view, position)
            }
        }
        holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            adapter = bookTypeH4TypeAdapter
            // In a horizontal grid, the span count is the number of rows. With rowLength 3 and 7
            // books, this gives 3 rows over 3 columns, and the last column holds one book. A
            // rowLength below 1 makes the layout manager throw.
            layoutManager = GridLayoutManager(this.context, channelItem.header.rowLength, RecyclerView.HORIZONTAL, false)
            bookTypeH4TypeAdapter.setNewData(channelItem.books)

            val exposureHelper = RecyclerViewExposureSimpleHelper(this, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(indexList: ArrayList<Int>) {
                    this@BookstoreTypeAdapter.listener?.let { listener ->
                        val actions = ArrayList<String>()
                        indexList.mapNotNull {
                            val book = bookTypeH4TypeAdapter.getItem(it)
                            book
                        }.forEach {
                            NdActionUtil.parseActionLink(it.link)?.cdActionId?.also {
                                actions.add(it)
                            }
                        }
                        listener.onExposureReport(channelItem.header.cdTrackPosition, actions)
                    }
                }
            }, lifecycleOwner, false)
            holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
            exposureHelpers.add(exposureHelper)
        }
    }

    /**
     * Unlike the H4 and H5 rows, this row has no more button and does not call bindHeader.
     */
    fun bindTypeS2Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val channelItem = item.data

        holder.getView<TextView>(R.id.titleView).apply {
            text = channelItem.header.title
            setTextColor(getPrimaryTextColor())
        }

        val bookTypeS2TypeAdapter = BookstoreTypeS2TypeAdapter(isNightMode()).apply {
            setOnItemClickListener { adapter, view, position ->
                onS2ItemClick(this, this@BookstoreTypeAdapter, adapter, view, position)
            }
        }
        holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            adapter = bookTypeS2TypeAdapter
            layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            bookTypeS2TypeAdapter.setNewData(channelItem.books)

            val exposureHelper = RecyclerViewExposureSimpleHelper(this, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(indexList: ArrayList<Int>) {
                    this@BookstoreTypeAdapter.listener?.let { listener ->
                        val actions = ArrayList<String>()
                        indexList.mapNotNull {
                            val book = bookTypeS2TypeAdapter.getItem(it)
                            book
                        }.forEach {
                            NdActionUtil.parseActionLink(it.link)?.cdActionId?.also {
                                actions.add(it)
                            }
                        }
                        listener.onExposureReport(channelItem.header.cdTrackPosition, actions)
                    }
                }
            }, lifecycleOwner, false)
            holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
            exposureHelpers.add(exposureHelper)
        }
    }
}
