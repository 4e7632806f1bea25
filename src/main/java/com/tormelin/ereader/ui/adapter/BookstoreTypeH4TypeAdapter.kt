/*
 * Binds one book into a bookstore list row. It tags the row with the book, loads the cover through
 * Coil, and fills in the name and reading count. It then styles an optional corner mark label,
 * using the label's layout-defined colors and background, captured once from the first row bound,
 * to undo styling a recycled row got from an earlier book. Any exception during a bind is printed
 * and ends that bind early, so the steps after it are not done.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeH4TypeAdapter(nightMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        nightMode,
        R.layout.bookstore_item_type_h4_list_item
    ) {
    /**
     * Both are read from the first bound label before any corner mark styling touches it, so they
     * hold the layout's own values; they stay null until the first convert.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    public override fun convert(holder: BaseViewHolder, book: BookstoreChannelItemBook) {
        try {
            // Stores the book on the row view under this tag id, so code that only has the view
            // can get the book back.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, book)

            val bookCoverView      = holder.getView<ImageView>(R.id.bookCoverView)
            val bookStateView      = holder.getView<TextView>(R.id.bookStateView)
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }

                val coverUrl = book.coverUrl
                val imageLoader = Coil.imageLoader(bookCoverView.context)
                val requestBuilder = ImageRequest.Builder(bookCoverView.context)
                    .data(coverUrl)
                    .target(bookCoverView)
                // The same default cover is shown while loading, when loading fails, and when the
                // URL is null.
                requestBuilder.placeholder(R.drawable.default_book_cover_icon)
                requestBuilder.error(R.drawable.default_book_cover_icon)
                requestBuilder.fallback(R.drawable.default_book_cover_icon)
                imageLoader.enqueue(requestBuilder.build())

                holder.setText(R.id.bookNameView, book.bookName)

                // 添加阅读人数标记
                if (book.readNumStr.isNullOrBlank()) {
                    // The flag is false for a blank count and true otherwise, and the text is only
                    // replaced when there is a count.
                    holder.setGone(R.id.readingCountView, false)
                } else {
                    holder.setGone(R.id.readingCountView, true)
                    holder.setText(R.id.readingCountView, book.readNumStr)
                }

                if (book.cornerMark.text.isNullOrBlank()) {
                    bookStateView.visibility = View.GONE
                } else {
                    bookStateView.visibility = View.VISIBLE
                    bookStateView.text = book.cornerMark.text
                    // Background and text color are each applied only when given; an absent one
                    // restores the layout's default.
                    if (!book.cornerMark.bgColor.isNullOrBlank()) {
                        // Color.parseColor throws on a malformed string, which lands in the outer
                        // catch, so the text color step below is skipped for this row.
                        bookStateView.background = ImageUtil.createRadiusDrawable(
                            Color.parseColor(book.cornerMark.bgColor),
                            4.dp
                        )
                    } else {
                        // newDrawable gives this label its own drawable built from the saved
                        // state, instead of one instance shared by every label.
                        bookStateView.background = defaultStateBackground?.newDrawable()
                    }
                    if (!book.cornerMark.textColor.isNullOrBlank()) {
                        bookStateView.setTextColor(Color.parseColor(book.cornerMark.textColor))
                    } else {
                        defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
