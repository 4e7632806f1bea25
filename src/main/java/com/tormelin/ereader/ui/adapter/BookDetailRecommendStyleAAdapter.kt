/*
 * Shows a flat list of recommended books as RecyclerView rows of three. setData replaces the list,
 * getItemCount turns its size into a row count, and onBindViewHolder passes each row its slice.
 * The view holder rebuilds its FlexboxLayout on every bind, inflating a fresh sub-view per slot,
 * so nothing from an earlier row survives recycling. Taps on a filled slot go to the listener set
 * by setOnItemClickListener, along with the book's index in the full list.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookDetailRecommend
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

import kotlin.math.ceil
import kotlin.math.min

class BookDetailRecommendStyleAAdapter : RecyclerView.Adapter<BookDetailRecommendStyleAAdapter.BookDetailRecommendViewHolder>() {

    private var repository: ArrayList<BookDetailRecommend> = ArrayList()
    private var userObservable: BookstoreItemClickListener? = null

    /**
     * A null argument becomes an empty list, giving zero rows. The whole list is redrawn because
     * any change can move books between rows.
     */
    fun setData(data: ArrayList<BookDetailRecommend>?) {
        this.repository = data ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookDetailRecommendViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.book_detail_recommend_list_item, parent, false)
        return BookDetailRecommendViewHolder(view, this)
    }

    /**
     * Row n takes indices 3n up to 3n+3, clipped to the list size: with 7 books, row 2 gets
     * subList(6, 7), which holds one book. toList copies the slice, so the holder keeps no view
     * into repository.
     */
    override fun onBindViewHolder(holder: BookDetailRecommendViewHolder, position: Int) {
        // Each row shows up to three books.
        holder.bindItems(repository.subList(position * 3, min(repository.size, (position + 1) * 3)).toList())
    }

    fun setOnItemClickListener(listener: BookstoreItemClickListener?) {
        this.userObservable = listener
    }

    fun getData(): ArrayList<BookDetailRecommend> {
        return repository
    }

    /**
     * Rounds up so a partial last row still counts: 7 books give 3 rows, 6 give 2, and none give
     * 0.
     */
    override fun getItemCount(): Int {
        return ceil(repository.size / 3.0).toInt()
    }

    /**
     * position is the book's index in the full list, not the row index.
     */
    interface BookstoreItemClickListener {
        fun onItemClick(
            adapter: BookDetailRecommendStyleAAdapter,
            view: View,
            position: Int,
            repository: BookDetailRecommend
        )
    }

    class BookDetailRecommendViewHolder(itemView: View, val adapter: BookDetailRecommendStyleAAdapter) :
        RecyclerView.ViewHolder(itemView) {

        private val flexboxLayout = itemView.findViewById<FlexboxLayout>(R.id.bookFlexboxLayout)

        fun createBackground(text: String?): ShapeDrawable {
            val radius = 6.getDp().toFloat()
            val bgColor = Color.parseColor(text)
            return ImageUtil.createRadiusDrawable(bgColor, 0.0f, radius, 0.0f, radius)
        }

        fun bindItems(data: List<BookDetailRecommend>) {
            // Cleared first because the holder is reused for other rows and would otherwise pile
            // up sub-views.
            flexboxLayout.removeAllViews()
            // Always three slots; missing books leave an invisible placeholder.
            for (index in 0 until 3) {
                val item = data.getOrNull(index)
                val contentView = LayoutInflater.from(flexboxLayout.context)
                    .inflate(R.layout.book_detail_recommend_a_list_sub_item, flexboxLayout, false)
                val bookCoverView = contentView.findViewById<RoundCornerImageView>(R.id.bookCoverView)
                val bookNameView = contentView.findViewById<TextView>(R.id.bookNameView)
                val bookStateView = contentView.findViewById<TextView>(R.id.bookStateView)
                val readCountView = contentView.findViewById<TextView>(R.id.readingCountView)

                if (item != null) {
                    contentView.setTag(R.id.view_tag_book_detail_index_item, item.cdTrackPosition)
                    contentView.visibility = View.VISIBLE
                    bookCoverView.load(item.imgUrl) {
                        placeholder(R.drawable.default_book_cover_icon)
                        error(R.drawable.default_book_cover_icon)
                        fallback(R.drawable.default_book_cover_icon)
                    }
                    bookNameView.text = item.bookName
                    if (item.readNum.isNullOrBlank()) {
                        readCountView.visibility = View.INVISIBLE
                    } else {
                        readCountView.visibility = View.VISIBLE
                        readCountView.text = item.readNum
                    }
                    // The index is the row times three plus the slot, so the second slot of row 2
                    // reports 2 * 3 + 1 = 7. adapterPosition is read when the tap happens, not
                    // when the row is bound.
                    contentView.setOnClickListener {
                        adapter.userObservable?.onItemClick(
                            adapter,
                            it,
                            adapterPosition * 3 + index,
                            data[index]
                        )
                    }
                    if (item.cornerMark.text.isNullOrEmpty()) {
                        bookStateView.visibility = View.GONE
                    } else {
                        bookStateView.visibility = View.VISIBLE
                        bookStateView.text = item.cornerMark.text
                        // Blank colours leave the freshly inflated layout's own text colour and
                        // background in place, so no reset is needed here.
                        if (!item.cornerMark.textColor.isNullOrBlank()) {
                            bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                        }
                        if (!item.cornerMark.bgColor.isNullOrBlank()) {
                            bookStateView.background = createBackground(item.cornerMark.bgColor)
                        }
                    }
                } else {
                    // INVISIBLE keeps the slot's width, so the books in a short last row sit where
                    // they would in a full row.
                    contentView.visibility = View.INVISIBLE
                }
                flexboxLayout.addView(contentView)
            }
        }
    }
}
