package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.BookstoreChannelItemBase
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelItemReport
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R
import com.zhpan.bannerview.indicator.DrawableIndicator

/**
 * Multi-type bookstore adapter. The optional lifecycleOwner is handed to every exposure helper
 * created while binding.
 */
class BookstoreTypeAdapter(private val lifecycleOwner: LifecycleOwner? = null) :
    BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(null) {
    companion object {
        private const val EXPOSURE_LENGTH = 10
    }

    private var listener: BookstoreTypeAdapterListener? = null
    private val moreIconSize: Int
    private val exposureHelpers = ArrayList<RecyclerViewExposureSimpleHelper>()

    fun bindTypeA13Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val d = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = d.header.title
        titleView.setTextColor(getPrimaryTextColor())
        // The button shows only when both its text and its link are non-blank; a label with
        // nowhere to go is hidden.
        if (d.header.buttonText?.isNotBlank() == true && d.header.buttonLink?.isNotBlank() == true) {
            // In this adapter library, setGone(id, true) makes the view VISIBLE, and false makes
            // it GONE.
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, d.header.buttonText)
            // The link is tagged on the button under this key so click and report code can read it
            // from the view.
            holder.getView<TextView>(R.id.moreBtn).setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(d.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onBookGroupHeaderClick(this, d, it)
            }
            if (d.header.buttonIcon?.isNotBlank() == true) {
                // The icon loads asynchronously at moreIconSize and is set as the end drawable, so
                // it follows the text in both LTR and RTL.
                val request = ImageRequest.Builder(mContext)
                    .data(d.header.buttonIcon)
                    .size(moreIconSize)
                    .target { drawable ->
                        holder.getView<TextView>(R.id.moreBtn)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    }
                    .build()
                Coil.imageLoader(mContext).enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)

        val dataAdapter = BookstoreTypeA13TypeAdapter(isNightMode())
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            onBookGroupItemClick(dataAdapter, this, d, adapter, view, position)
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.adapter = dataAdapter
        // In a horizontal grid, the span count is the number of rows, so rowLength must be at
        // least 1 or GridLayoutManager throws.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, d.header.rowLength, GridLayoutManager.HORIZONTAL, false)
        dataAdapter.setNewData(d.books)
        // A new helper is created on every bind, tagged on the row view so it can be looked up
        // from that view, and kept in exposureHelpers.
        val exposureHelper = RecyclerViewExposureSimpleHelper(recyclerView, EXPOSURE_LENGTH, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            // Reports the action paths of the books that became visible
            override fun onExposure(itemPosition: ArrayList<Int>) {
                // With no listener, nothing is collected or reported.
                val exposureListener = listener ?: return
                val exposureBooks = ArrayList<String>()
                for (position in itemPosition) {
                    // Null items are skipped, but the cast throws if an item is not a
                    // BookstoreChannelItemBook.
                    val book: BookstoreChannelItemBase = (dataAdapter.getItem(position) as BookstoreChannelItemBook?) ?: continue
                    // Books whose link cannot be parsed are left out of the report instead of
                    // failing it.
                    val actionLink = NdActionUtil.parseActionLink(book.link) ?: continue
                    exposureBooks.add(actionLink.path)
                }
                // The report is sent even when every position was skipped, so the list may be
                // empty.
                exposureListener.onExposureReport(d.header.cdTrackPosition, exposureBooks)
            }
        }, lifecycleOwner, false)
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    fun bindTypeA12Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val d = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = d.header.title
        titleView.setTextColor(getPrimaryTextColor())
        // Same show rule as the other strips: both text and link must be non-blank.
        if (d.header.buttonText?.isNotBlank() == true && d.header.buttonLink?.isNotBlank() == true) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, d.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn).setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(d.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onBookStripHeaderClick(this, d, it)
            }
            if (d.header.buttonIcon?.isNotBlank() == true) {
                val request = ImageRequest.Builder(mContext)
                    .data(d.header.buttonIcon)
                    .size(moreIconSize)
                    .target { drawable ->
                        holder.getView<TextView>(R.id.moreBtn)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    }
                    .build()
                Coil.imageLoader(mContext).enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)

        val dataAdapter = BookstoreTypeA12TypeAdapter(isNightMode())
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            onBookStripItemClick(dataAdapter, this, d, adapter, view, position)
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.adapter = dataAdapter
        // rowLength is the row count here as well and must be at least 1.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, d.header.rowLength, GridLayoutManager.HORIZONTAL, false)
        dataAdapter.setNewData(d.books)
        val exposureHelper = RecyclerViewExposureSimpleHelper(recyclerView, EXPOSURE_LENGTH, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            // Reports the action paths of the books that became visible
            override fun onExposure(itemPosition: ArrayList<Int>) {
                val exposureListener = listener ?: return
                val exposureBooks = ArrayList<String>()
                for (position in itemPosition) {
                    // Null items are skipped; any other item type fails the cast.
                    val book: BookstoreChannelItemBase = (dataAdapter.getItem(position) as BookstoreChannelItemBook?) ?: continue
                    val actionLink = NdActionUtil.parseActionLink(book.link) ?: continue
                    exposureBooks.add(actionLink.path)
                }
                // This can report an empty list when no visible book has a parsable link.
                exposureListener.onExposureReport(d.header.cdTrackPosition, exposureBooks)
            }
        }, lifecycleOwner, false)
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    fun bindTypeA11Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val d = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = d.header.title
        titleView.setTextColor(getPrimaryTextColor())
        // Same show rule: both text and link must be non-blank.
        if (d.header.buttonText?.isNotBlank() == true && d.header.buttonLink?.isNotBlank() == true) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, d.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn).setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(d.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onBookStripTailClick(this, d, it)
            }
            if (d.header.buttonIcon?.isNotBlank() == true) {
                val request = ImageRequest.Builder(mContext)
                    .data(d.header.buttonIcon)
                    .size(moreIconSize)
                    .target { drawable ->
                        holder.getView<TextView>(R.id.moreBtn)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    }
                    .build()
                Coil.imageLoader(mContext).enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA11Adapter(isNightMode())
        adapter.setItemClickListener(object : BookstoreTypeA11Adapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BookstoreTypeA11Adapter,
                view: View,
                position: Int,
                item: BookstoreChannelItemBook
            ) {
                // Passes the tapped page position together with the full book list, so the
                // listener can resolve neighbours.
                listener?.onBookPageChanged(position, item, d.books)
            }
        })
        val viewPager = holder.getView<ViewPager2>(R.id.bookViewPager)
        val viewPagerIndicator = holder.getView<DrawableIndicator>(R.id.viewPageIndicatorView)
        viewPager.adapter = adapter
        adapter.setBooks(d.books)
        // A 6 dp gap, converted to pixels.
        viewPagerIndicator.setIndicatorGap(6.getDp())
        viewPagerIndicator.setIndicatorDrawable(
            if (isNightMode()) R.drawable.bookstore_item_type_a11_indicator_normal_night else R.drawable.bookstore_item_type_a11_indicator_normal,
            if (isNightMode()) R.drawable.bookstore_item_type_a11_indicator_selected_night else R.drawable.bookstore_item_type_a11_indicator_selected
        )
        // Attached last, after the pager already has its adapter and books.
        viewPagerIndicator.setupWithViewPager(viewPager)
    }

}
