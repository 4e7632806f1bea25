/*
 * Feeds a RecyclerView with end-of-book recommended books that appear to repeat without end. The
 * item count is Integer.MAX_VALUE, and each position maps to a book by taking the position modulo
 * the list size. setBooks replaces the data and refreshes every row, and onBindViewHolder resolves
 * each book through getBook. Clicks pass the raw adapter position to OnItemClickListener, so
 * receivers should resolve it with getBook rather than index a list. Day or night styling is fixed
 * by the night flag read when the adapter is built.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.tormelin.ereader.model.EndBookRecommendBookInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 书末推荐书籍列表适配器
 */
class EndBookRecommendBookListAdapter :
    RecyclerView.Adapter<EndBookRecommendBookListAdapter.EndBookRecommendBookListViewHolder>() {

    /**
     * Read once at construction, so switching night mode later does not restyle rows unless a new
     * adapter is created.
     */
    private val nightMode = ReadBookControl.getInstance().isNight
    var onItemClickListener: OnItemClickListener? = null
    private var books: ArrayList<EndBookRecommendBookInfo> = arrayListOf()

    fun getBookCount(): Int {
        return books.size
    }

    fun setBooks(books: List<EndBookRecommendBookInfo>) {
        // Copies the input, so later changes to the caller's list have no effect until setBooks is
        // called again.
        this.books = ArrayList(books)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): EndBookRecommendBookListViewHolder {
        return EndBookRecommendBookListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.end_book_recommend_book_list_item, parent, false)
        )
    }

    // 无限循环展示，实际位置按书籍数量取模; no books, no rows
    override fun getItemCount(): Int {
        return if (books.isEmpty()) 0 else Integer.MAX_VALUE
    }

    override fun onBindViewHolder(holder: EndBookRecommendBookListViewHolder, position: Int) {
        getBook(position)?.let {
            holder.bind(it)
        }
    }

    // 列表为空时取模会抛异常，此时返回 null
    fun getBook(position: Int): EndBookRecommendBookInfo? {
        // Example: with 5 books, position 12 gives 12 % 5 = 2, the third book. A position of -1
        // gives -1 % 5 = -1, whose lookup throws and is caught, so null is returned there too.
        var book: EndBookRecommendBookInfo? = null
        try {
            book = books[position % getBookCount()]
        } catch (e: Exception) {
        }
        return book
    }

    inner class EndBookRecommendBookListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View = view.findViewById(R.id.bookContainer)
        val coverView: ImageView = view.findViewById(R.id.bookCoverView)
        val nameView: TextView = view.findViewById(R.id.bookNameView)

        init {
            container.setOnClickListener {
                // adapterPosition can be far beyond the book count, or -1
                // (RecyclerView.NO_POSITION) when the holder is not bound to a position.
                this@EndBookRecommendBookListAdapter.onItemClickListener?.onItemClick(
                    this@EndBookRecommendBookListAdapter,
                    it,
                    adapterPosition
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun bind(book: EndBookRecommendBookInfo) {
            itemView.setTag(
                R.id.view_tag_end_book_recommend_view_holder,
                this@EndBookRecommendBookListViewHolder
            )
            nameView.text = book.bookName
            // Both branches set placeholders, alpha and text color, so a recycled holder never
            // keeps the other mode's styling.
            if (nightMode) {
                coverView.load(book.imgUrl) {
                    placeholder(R.drawable.default_book_cover_night_icon)
                    error(R.drawable.default_book_cover_night_icon)
                    fallback(R.drawable.default_book_cover_night_icon)
                }
                coverView.alpha = 0.9f

                nameView.setTextColor(Color.parseColor("#8c8c8c"))
            } else {
                coverView.load(book.imgUrl) {
                    placeholder(R.drawable.default_book_cover_icon)
                    error(R.drawable.default_book_cover_icon)
                    fallback(R.drawable.default_book_cover_icon)
                }
                coverView.alpha = 1f

                nameView.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: EndBookRecommendBookListAdapter, view: View, position: Int)
    }
}
