/*
 * Shows a flat list of bookstore books as rows of four, with one RecyclerView item per row.
 * setBooks replaces the list, and getItemCount derives the row count from it. onBindViewHolder
 * slices out each row's books and passes them to the holder's bind. bind draws the row's first
 * book in the large top area with cover, text, tags and a corner mark, then builds three small
 * sub-views for the rest. Taps go back through the adapter's listener with the book's index in the
 * full list, so that index and the row slicing both depend on the fixed row size of four.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import kotlin.math.ceil
import kotlin.math.min

/**
 * @Describe 书城A11样式适配器，每一项展示四本书
 */
class BookstoreTypeA11Adapter constructor(private val nightMode: Boolean) :
    RecyclerView.Adapter<BookstoreTypeA11Adapter.BookstoreTypeA11AdapterViewHolder>() {


    /**
     * Receives taps on any book in a row; position is the book's index in the adapter's flat list,
     * not the RecyclerView row.
     */
    fun interface OnItemClickListener {
        /**
         * @param position 图书在整个列表中的位置
         */
        fun onItemClick(
            adapter: BookstoreTypeA11Adapter,
            view: View,
            position: Int,
            book: BookstoreChannelItemBook
        )
    }

    private var itemClickListener: OnItemClickListener? = null

    /**
     * Rows are windows of four over this list, so its order decides which books share a row.
     */
    private var books = arrayListOf<BookstoreChannelItemBook>()

    /**
     * Null clears the list. The whole adapter is refreshed because any change can move every book
     * into a different row.
     */
    fun setBooks(data: ArrayList<BookstoreChannelItemBook>?) {
        books = data ?: ArrayList()
        notifyDataSetChanged()

    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }

    /**
     * Keeps the adapter so a tap reads the listener current at tap time, not the one present at
     * bind time.
     */
    class BookstoreTypeA11AdapterViewHolder(
        itemView: View,
        private val adapter: BookstoreTypeA11Adapter,
        private val nightMode: Boolean
    ) :
        RecyclerView.ViewHolder(itemView) {

        private val bookFlexboxLayout: FlexboxLayout = itemView.findViewById(R.id.bookFlexboxLayout)

        private val tagListView: FlexboxLayout = itemView.findViewById(R.id.tagListView)

        private val bookCoverView: RoundCornerImageView = itemView.findViewById(R.id.bookCoverView)

        private val bookNameView: TextView = itemView.findViewById(R.id.bookNameView)

        private val authorView: TextView = itemView.findViewById(R.id.authorView)

        private val bookDescView: TextView = itemView.findViewById(R.id.bookDescView)

        private val rootView: ViewGroup = itemView.findViewById(R.id.rootView)

        private val bookStateView: TextView = itemView.findViewById(R.id.bookStateView)

        //书名文字颜色
        private val bookNameTextColor by lazy {
            if (nightMode) Color.parseColor("#deffffff") else Color.parseColor("#333333")
        }

        //作者文字颜色
        private val bookAuthorTextColor by lazy {
            if (nightMode) Color.parseColor("#61ffffff") else Color.parseColor("#999999")
        }

        //简介文字颜色
        private val bookDescTextColor by lazy {
            if (nightMode) Color.parseColor("#61ffffff") else Color.parseColor("#999999")
        }

        //标签文字颜色
        private val tagTextColor by lazy {
            if (nightMode) Color.parseColor("#8c1e55") else Color.parseColor("#ea328d")
        }

        //标签背景
        private val tagBgDrawable by lazy {
            if (nightMode) R.drawable.bookstore_item_type_list_item_tag_bg_night else R.drawable.bookstore_item_type_list_item_tag_bg
        }

        /**
         * Set once here rather than in bind because these colors depend only on nightMode, which
         * never changes for this holder.
         */
        init {
            bookNameView.setTextColor(bookNameTextColor)
            authorView.setTextColor(bookAuthorTextColor)
            bookDescView.setTextColor(bookDescTextColor)
            bookCoverView.foregroundColor = if (nightMode) Color.parseColor("#80000000") else 0
        }

        /**
         * Parses a color string into a background with a 4dp corner radius for corner-mark labels;
         * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
         */
        private fun createCornerBackground(bgColor: String): ShapeDrawable {
            return ImageUtil.createRadiusDrawable(
                Color.parseColor(bgColor),
                4.getDp().toFloat()
            )
        }

        /**
         * Takes one to four books. first() throws on an empty list, which onBindViewHolder does
         * not pass, since every row below getItemCount starts inside the list.
         */
        fun bind(rowBooks: List<BookstoreChannelItemBook>) {
            //重置视图
            bookFlexboxLayout.removeAllViews()
            // Holders are recycled, so old sub-items and tags are cleared first; otherwise each
            // bind would append three more sub-items and more tags.
            tagListView.removeAllViews()
            //展示第一本书
            val firstBook = rowBooks.first()

            //加载封面图
            bookCoverView.load(firstBook.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            //显示书名
            bookNameView.text = firstBook.bookName
            //显示作者
            authorView.text = firstBook.author
            //显示简介
            bookDescView.text = firstBook.introduction
            //显示标签
            val tagList = firstBook.tagList
            // A null or empty tag list hides the tag row so it takes no space; the else branch
            // makes it visible again when a recycled holder gets a book with tags.
            if (tagList.isNullOrEmpty()) {
                tagListView.isVisible = false
            } else {
                tagList.forEach {
                    val tagItemView = LayoutInflater.from(tagListView.context)
                        .inflate(R.layout.bookstore_item_type_tag_item, tagListView, false)
                    val tagView = tagItemView.findViewById<TextView>(R.id.tagView)
                    tagView.text = it.tagName
                    tagView.setTextColor(tagTextColor)
                    tagView.setBackgroundResource(tagBgDrawable)
                    tagListView.addView(tagItemView)
                }

                tagListView.visibility = View.VISIBLE

            }
            //添加点击事件
            rootView.setOnClickListener {
                // adapterPosition * 4 is the first book's index in the full list, e.g. row 2 gives
                // 8. adapterPosition is read when the tap happens, not at bind.
                adapter.itemClickListener?.onItemClick(
                    adapter, it, adapterPosition * 4, firstBook
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            val firstCornerMarkInfo = firstBook.cornerMark

            // Night or day value is chosen per field. A null or empty color skips that step, so
            // the label keeps whatever background or text color it already has, and a mark with no
            // text hides the label.
            val finalCornerMarkBgColor =
                if (nightMode) firstCornerMarkInfo.bgNightColor else firstCornerMarkInfo.bgColor
            val finalCornerMarkTextColor =
                if (nightMode) firstCornerMarkInfo.textNightColor else firstCornerMarkInfo.textColor
            if (firstCornerMarkInfo.text.isNullOrEmpty()) {
                bookStateView.isVisible = false
            } else {
                bookStateView.isVisible = true
                bookStateView.text = firstCornerMarkInfo.text
                if (!finalCornerMarkBgColor.isNullOrEmpty()) {
                    bookStateView.background = createCornerBackground(finalCornerMarkBgColor)
                }

                if (!finalCornerMarkTextColor.isNullOrEmpty()) {
                    bookStateView.setTextColor(Color.parseColor(finalCornerMarkTextColor))
                }
            }

            //其他图书信息
            for (i in 1..3) {
                // getOrNull yields null for absent slots, e.g. the last row of 10 books has only
                // indexes 0 and 1, so slots 2 and 3 are empty.
                val otherBook = rowBooks.getOrNull(i)

                val otherItemView = LayoutInflater.from(bookFlexboxLayout.context).inflate(
                    R.layout.bookstore_item_type_a11_list_item_sub_item, bookFlexboxLayout, false
                )
                val bookCoverView: RoundCornerImageView =
                    otherItemView.findViewById(R.id.bookCoverView)

                val bookNameView: TextView = otherItemView.findViewById(R.id.bookNameView)
                val bookStateView: TextView = otherItemView.findViewById(R.id.bookStateView)
                if (otherBook != null) {
                    otherItemView.isVisible = true
                    // Sub-views are inflated fresh on each bind, so night dimming is set here per
                    // view rather than once in init.
                    bookCoverView.foregroundColor = if (nightMode) Color.parseColor("#80000000") else 0
                    //封面
                    bookCoverView.load(otherBook.coverUrl) {
                        placeholder(R.drawable.default_book_cover_icon)
                        error(R.drawable.default_book_cover_icon)
                        fallback(R.drawable.default_book_cover_icon)
                    }

                    //书名
                    bookNameView.text = otherBook.bookName
                    otherItemView.setOnClickListener {
                        // Same index rule as the first book plus the slot number, e.g. row 2, slot
                        // 3 gives 11.
                        adapter.itemClickListener?.onItemClick(
                            adapter, it, adapterPosition * 4 + i, rowBooks[i]
                        )
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    //角标

                    val otherCornerMarkInfo = otherBook.cornerMark

                    val otherCornerMarkBgColor =
                        if (nightMode) otherCornerMarkInfo.bgNightColor else otherCornerMarkInfo.bgColor
                    val otherCornerMarkTextColor =
                        if (nightMode) otherCornerMarkInfo.textNightColor else otherCornerMarkInfo.textColor
                    if (otherCornerMarkInfo.text.isNullOrEmpty()) {
                        bookStateView.isVisible = false
                    } else {
                        bookStateView.isVisible = true
                        bookStateView.text = otherCornerMarkInfo.text
                        if (!otherCornerMarkBgColor.isNullOrEmpty()) {
                            bookStateView.background =
                                createCornerBackground(otherCornerMarkBgColor)
                        }

                        if (!otherCornerMarkTextColor.isNullOrEmpty()) {
                            bookStateView.setTextColor(Color.parseColor(otherCornerMarkTextColor))
                        }
                    }

                } else {
                    // INVISIBLE rather than GONE: an empty slot keeps its space, so a short last
                    // row lines up with full rows.
                    otherItemView.isInvisible = true
                }

                bookFlexboxLayout.addView(otherItemView)
            }

        }


    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BookstoreTypeA11AdapterViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.bookstore_item_type_a11_list_item, parent, false)
        return BookstoreTypeA11AdapterViewHolder(itemView, this, nightMode)
    }

    override fun onBindViewHolder(holder: BookstoreTypeA11AdapterViewHolder, position: Int) {
        // Row p covers indexes from 4p up to, but not including, 4(p + 1), capped at the list
        // size. With 10 books, row 2 gives subList(8, 10).
        holder.bind(books.subList(position * 4, min(books.size, (position + 1) * 4)).toList())
    }

    override fun getItemCount(): Int {
        // Rounds up so a partial last row counts: 10 books give ceil(2.5) = 3 rows, and an empty
        // list gives 0.
        return ceil(books.size.toDouble() / 4).toInt()
    }

}
