/*
 * Drives a RecyclerView of book covers that repeats without end. It reports Int.MAX_VALUE items
 * and maps each position back onto the book list with a modulo, so the covers cycle in order.
 * updateBooks replaces the list and rebinds every row. Each holder loads its cover through Coil
 * and styles an optional corner-mark label; when nightMode is set, it uses the mark's night colors
 * and dims the cover. A tap on a cover passes the raw adapter position to clickListener, and
 * getBook turns that position into a book.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class BookstoreTypeH7Adapter(
        val nightMode: Boolean
) : RecyclerView.Adapter<BookstoreTypeH7Adapter.BookstoreIndexTypeH7ViewHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreTypeH7Adapter, view: View, position: Int)
    }

    /**
     * Read when a tap happens rather than when the holder is created, so a listener set or
     * replaced after rows exist still takes effect.
     */
    var clickListener: OnItemClickListener? = null

    private var books = ArrayList<BookstoreChannelItemBook>()
    /**
     * Captured from the first state label bound and used to reset any recycled label whose item
     * carries no colors.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    fun updateBooks(books: ArrayList<BookstoreChannelItemBook>?) {
        // A null list becomes an empty one, after which getBook returns null for every position
        // and rows are left unbound.
        this.books = books ?: ArrayList()
        this.notifyDataSetChanged()
    }

    // Effectively endless list; positions wrap around the book list
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookstoreIndexTypeH7ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bookstore_item_type_h7_list_item, parent, false)
        return BookstoreIndexTypeH7ViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookstoreIndexTypeH7ViewHolder, position: Int) {
        val book = getBook(position)
        // Null comes only from a failed getBook, and then the holder keeps whatever it showed
        // before.
        book?.let { holder.bind(it) }
    }

    fun getBook(i: Int): BookstoreChannelItemBook? {
        return try {
            // With 3 books, position 7 gives 7 % 3 = 1, the second book. With no books, the modulo
            // by zero throws and null is returned. A negative position such as -1 also gives null,
            // since -1 % 3 = -1 is out of range.
            books[i % getBookCount()]
        } catch (e: Exception) {
            null
        }
    }

    fun getBookCount(): Int { return books.size }

    inner class BookstoreIndexTypeH7ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ViewGroup = view.findViewById(R.id.bookContainer)
        val coverView: RoundCornerImageView = view.findViewById(R.id.bookCoverView)
        val stateView : TextView = view.findViewById(R.id.bookStateView)

        init {
            coverView.setOnClickListener {
                val mListener = clickListener
                // adapterPosition is the unwrapped position, which can be far beyond the book
                // count, so the listener reaches the book through getBook.
                mListener?.onItemClick(this@BookstoreTypeH7Adapter ,it , adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)

            }
        }

        fun createColorRadiusDrawable(colorString: String) : ShapeDrawable {
            val radius = 4.getDp()
            val color = Color.parseColor(colorString)
            val bgDrawable = ImageUtil.createRadiusDrawable(color, radius)
            return bgDrawable
        }

        fun bind(item: BookstoreChannelItemBook) {

            // Stores this holder on the row view under that tag key, so code holding only the view
            // can reach the holder.
            itemView.setTag(R.id.view_tag_bookstore_item_type_h5_view_holder, this)

            coverView.also {
                // In night mode, a semi-transparent black foreground dims the cover; otherwise the
                // foreground is transparent.
                it.foregroundColor = if (nightMode) Color.parseColor("#80000000") else Color.TRANSPARENT
                val cover = item.coverUrl

                val imgLoader = coil.Coil.imageLoader(it.context)
                val request = coil.request.ImageRequest.Builder(it.context)
                        .data(cover)
                        .target(it)
                        .placeholder(R.drawable.default_book_cover_icon)
                        .error(R.drawable.default_book_cover_icon)
                        .fallback(R.drawable.default_book_cover_icon)
                        .build()
                imgLoader.enqueue(request)
            }

            if (defaultStateTextColors == null) {
                defaultStateTextColors = stateView.textColors
                defaultStateBackground = stateView.background?.constantState
            }
            // Only null or empty text hides the label here, so whitespace-only text is still
            // shown.
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {

                stateView.visibility = View.VISIBLE
                stateView.text = item.cornerMark.text
                val bgColor: String?
                val textColor: String?

                if(nightMode) {
                    bgColor = item.cornerMark.bgNightColor
                    textColor = item.cornerMark.textNightColor
                } else {
                    bgColor = item.cornerMark.bgColor
                    textColor = item.cornerMark.textColor
                }

                if (!bgColor.isNullOrEmpty()) {
                    stateView.background = createColorRadiusDrawable(bgColor)
                } else {
                    // Each label gets a fresh drawable from the cached state, so labels never
                    // share one mutable drawable.
                    stateView.background = defaultStateBackground?.newDrawable()
                }

                if (!textColor.isNullOrEmpty()) {
                    stateView.setTextColor(Color.parseColor(textColor))
                } else {
                    defaultStateTextColors?.let { stateView.setTextColor(it) }
                }
            }
        }
    }
}
