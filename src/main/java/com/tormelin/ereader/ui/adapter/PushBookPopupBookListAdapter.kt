/*
 * Feeds a book-cover list that looks endless: it reports Int.MAX_VALUE items and maps every
 * position back onto the real books with a remainder. Each cell loads its cover with Coil and
 * passes clicks, with the raw virtual position, to an optional listener.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.tormelin.ereader.model.PushBookPopupBook
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class PushBookPopupBookListAdapter : RecyclerView.Adapter<PushBookPopupBookListAdapter.PushBookPopupBookListViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(adapter: PushBookPopupBookListAdapter, view: View, position: Int)
    }

    var itemClickListener: OnItemClickListener? = null

    /**
     * The field never stores null, because the setter swaps null for an empty list. Every
     * assignment redraws the whole list.
     */
    var books: ArrayList<PushBookPopupBook>? = arrayListOf()
        set(value) {
            field = value ?: arrayListOf()
            notifyDataSetChanged()
        }

    fun getRealItemCount(): Int {
        return books!!.size
    }

    // 起始位置：取接近int最大值一半、且为真实数量整数倍的值
    fun getVirtualItemCount(): Int {
        return Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % getRealItemCount()
    }

    fun getBook(index: Int): PushBookPopupBook? {
        var book: PushBookPopupBook? = null
        try {
            // This wraps a virtual position onto the real list. With no books, the remainder by
            // zero throws, the catch swallows it and null is returned, so onBindViewHolder binds
            // nothing.
            book = books!![index % getRealItemCount()]
        } catch (e: Exception) {
        }
        return book
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushBookPopupBookListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.push_book_popup_type2_book_list_item, parent, false)
        return PushBookPopupBookListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PushBookPopupBookListViewHolder, position: Int) {
        getBook(position)?.let { holder.bindBook(it) }
    }

    inner class PushBookPopupBookListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val containerView: View = itemView.findViewById<View>(R.id.bookContainer)
        private val coverView = itemView.findViewById<ImageView>(R.id.bookCoverView)

        init {
            containerView.setOnClickListener {
                // adapterPosition is the virtual position here, so listeners need getBook or a
                // remainder by getRealItemCount to find the book.
                itemClickListener?.onItemClick(this@PushBookPopupBookListAdapter, it, adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun bindBook(book: PushBookPopupBook) {
            // Tagging the row with its holder lets code that only has the view get back to this
            // holder.
            itemView.setTag(R.id.view_tag_push_book_popup_view_holder, this)
            val imageView = coverView
            val bookCoverUrl = book.bookCoverUrl
            val imageLoader: ImageLoader = Coil.imageLoader(imageView.context)
            val requestBuilder = ImageRequest.Builder(imageView.context)
                .data(bookCoverUrl)
                .target(imageView)
            // The default cover shows while loading, when loading fails and when the cover URL is
            // null.
            requestBuilder.placeholder(R.drawable.default_book_cover_icon)
            requestBuilder.error(R.drawable.default_book_cover_icon)
            requestBuilder.fallback(R.drawable.default_book_cover_icon)
            imageLoader.enqueue(requestBuilder.build())
        }
    }
}
