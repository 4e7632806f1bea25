/*
 * Shows a row of book covers that scrolls without end: the adapter reports Integer.MAX_VALUE items
 * and maps each position onto the book list by remainder, so the books repeat in order. setBooks
 * replaces the list and redraws. Each holder binds a cover, a night-mode overlay and an optional
 * corner mark in day or night colors. A cover tap reaches the registered listener with the raw
 * adapter position, which getBook maps to a book.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class BookstoreTypeH5Adapter(val nightMode: Boolean) :
    RecyclerView.Adapter<BookstoreTypeH5Adapter.BookstoreIndexTypeH5ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreTypeH5Adapter, view: View, position: Int)
    }

    private var books = ArrayList<BookstoreChannelItemBook>()
    private var listener: OnItemClickListener? = null

    /**
     * A null argument becomes an empty list; a non-null list is kept as given, not copied, so
     * later changes to it show up here.
     */
    fun setBooks(ary: ArrayList<BookstoreChannelItemBook>?) {
        this.books = ary ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookstoreIndexTypeH5ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bookstore_item_type_h5_list_item, parent, false)
        return BookstoreIndexTypeH5ViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookstoreIndexTypeH5ViewHolder, position: Int) {
        // No book means the list is empty or the position is invalid; in that case the holder
        // keeps whatever it showed before.
        val book = getBook(position) ?: return
        holder.bind(book)
    }

    inner class BookstoreIndexTypeH5ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ViewGroup = view.findViewById<ViewGroup>(R.id.bookContainer)
        val coverView: RoundCornerImageView = view.findViewById<RoundCornerImageView>(R.id.bookCoverView)
        val stateView: TextView = view.findViewById<TextView>(R.id.bookStateView)

        init {
            val holder = this
            // The listener is set once per holder and reads adapterPosition at tap time, so it
            // gets the holder's current position, which can be far beyond the book count.
            coverView.setOnClickListener {
                listener?.onItemClick(this@BookstoreTypeH5Adapter, it, holder.adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun bind(book: BookstoreChannelItemBook) {
            itemView.setTag(R.id.view_tag_bookstore_item_type_h5_view_holder, this)

            val isNightMode = nightMode
            // Night mode lays a fixed translucent color over the cover, and day mode sets it
            // transparent, which clears any overlay a recycled holder still had.
            coverView.foregroundColor = if (isNightMode) {
                Color.parseColor("#80000000")
            } else {
                Color.TRANSPARENT
            }
            val coverUrl = book.coverUrl
            val imageLoader = Coil.imageLoader(coverView.context)
            val requestBuilder = ImageRequest.Builder(coverView.context)
                .data(coverUrl)
                .target(coverView)
            requestBuilder.placeholder(R.drawable.default_book_cover_icon)
            requestBuilder.error(R.drawable.default_book_cover_icon)
            requestBuilder.fallback(R.drawable.default_book_cover_icon)
            imageLoader.enqueue(requestBuilder.build())

            if (book.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = book.cornerMark.text
                // In night mode both colors come from the night variants; each is then applied
                // only when non-empty.
                val bgColor = if (isNightMode) book.cornerMark.bgNightColor else book.cornerMark.bgColor
                val textColor = if (isNightMode) book.cornerMark.textNightColor else book.cornerMark.textColor
                if (!bgColor.isNullOrEmpty()) {
                    try {
                        // A malformed color makes parseColor throw IllegalArgumentException, which
                        // is ignored; an empty or bad background color leaves the background the
                        // view already had.
                        stateView.background = createBgDrawable(bgColor)
                    } catch (e: IllegalArgumentException) {
                    }
                }
                // A malformed color string is caught and, like an empty one, leaves the
                // current color as it is.
                if (!textColor.isNullOrEmpty()) {
                    try {
                        stateView.setTextColor(Color.parseColor(textColor))
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
        }

        fun createBgDrawable(color: String): ShapeDrawable {
            return ImageUtil.createRadiusDrawable(Color.parseColor(color), 4.dp)
        }
    }

    fun getBook(position: Int): BookstoreChannelItemBook? {
        return try {
            // Example with 5 books: position 12 gives index 2. With no books the remainder by zero
            // throws, and position -1 gives index -1, which also throws; both are caught and
            // return null.
            return books[position % getBookCount()]
        } catch (e: Exception) {
            null
        }
    }

    fun getBookCount(): Int {
        return books.size
    }

    override fun getItemCount(): Int {
        // 无线循环的 使用无限大
        return Integer.MAX_VALUE
    }
}
