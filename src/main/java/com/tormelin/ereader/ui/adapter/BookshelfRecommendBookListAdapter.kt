/*
 * Drives the bookshelf's top recommendation carousel. The list reports Int.MAX_VALUE items, and
 * getBook maps each virtual position onto the real list with a modulo, so scrolling wraps around.
 * getLoopItemCount gives a start position near the middle of that range that maps to the first
 * book. Click handlers are attached once per holder and report the virtual adapter position, which
 * callers turn into a book through getBook.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.ereader.model.BookshelfTopRecommendBook
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 书架顶部推荐书列表adapter
 */
class BookshelfRecommendBookListAdapter : RecyclerView.Adapter<BookshelfRecommendBookListAdapter.BookshelfRecommendBookListViewHolder>() {

    private var books: ArrayList<BookshelfTopRecommendBook> = arrayListOf()

    fun setBooks(books: ArrayList<BookshelfTopRecommendBook>?) {
        // A null list is stored as an empty one, so the getRealItemCount calls below work on an
        // empty list rather than a null reference.
        this.books = books ?: arrayListOf()
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookshelfRecommendBookListViewHolder {
        return BookshelfRecommendBookListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bookshelf_recommend_book_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: BookshelfRecommendBookListViewHolder, position: Int) {
        // With no books, getBook returns null and the holder is left unbound.
        getBook(position)?.also {
            holder.bind(it)
        }
    }

    override fun getItemCount(): Int {
        // 实现轮播
        return Int.MAX_VALUE
    }

    fun getRealItemCount() = books.size

    inner class BookshelfRecommendBookListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val containerView = itemView.findViewById<View>(R.id.bookContainer)
        val coverView = itemView.findViewById<ImageView>(R.id.bookCoverView)
        val maskView = itemView.findViewById<View>(R.id.maskView)
        init {
            containerView.setOnClickListener {
                // adapterPosition is the virtual position, not an index into books. The click is
                // then passed to the Sensors Data auto-track helper.
                onItemClickListener?.onItemClick(this@BookshelfRecommendBookListAdapter, it, adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        fun bind(book: BookshelfTopRecommendBook) {
            // Tags the item view with its holder, so code that only has the view can get the
            // holder back.
            itemView.setTag(R.id.view_tag_bookshelf_recommend_view_holder, this)
            val bookCoverView = coverView
            val coverImgUrl = book.coverImgUrl
            val coverImageLoader = Coil.imageLoader(bookCoverView.context)
            val coverRequest = ImageRequest.Builder(bookCoverView.context)
                    .data(coverImgUrl)
                    .target(bookCoverView)
                    .apply {
                        placeholder(R.drawable.default_book_cover_icon)
                        error(R.drawable.default_book_cover_icon)
                        fallback(R.drawable.default_book_cover_icon)
                    }
                    .build()
            coverImageLoader.enqueue(coverRequest)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * list item点击事件
     */
    interface OnItemClickListener {
        fun onItemClick(adapter: BookshelfRecommendBookListAdapter, view: View, positon: Int)
    }

    /**
     * 获取要显示的数据
     */
    fun getBook(position: Int): BookshelfTopRecommendBook? {
        try {
            // 取模实现循环
            val pos = position % getRealItemCount()
            return books[pos]
        } catch (e: Exception) {
            return null
        }
    }
    fun getLoopItemCount(): Int {
        // Rounds the midpoint down to a multiple of the book count, so the position maps to index
        // 0. For example, with 5 books: 1073741823 minus (1073741823 % 5 = 3) gives 1073741820,
        // and 1073741820 % 5 is 0. With no books this division by zero throws, because this method
        // has no catch.
        val loopItemCount = (Int.MAX_VALUE/2) - ((Int.MAX_VALUE/2) % getRealItemCount())
        return loopItemCount
    }

}
