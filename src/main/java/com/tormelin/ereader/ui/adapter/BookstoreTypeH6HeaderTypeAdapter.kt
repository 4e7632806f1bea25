/*
 * Binds one book into the header row of a bookstore list. It tags the row with the book, loads its
 * cover through Coil with a default image, sets the name and reading count, and shows a corner
 * mark label when the mark has text. Any exception is printed and ends the bind, so the steps
 * after it are not done.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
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

class BookstoreTypeH6HeaderTypeAdapter(nightMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        nightMode,
        R.layout.bookstore_item_type_h6_list_header_item
    ) {
    public override fun convert(holder: BaseViewHolder, book: BookstoreChannelItemBook) {
        try {
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, book)

            holder.getView<ImageView>(R.id.bookCoverView).apply {
                val coverUrl = book.coverUrl
                val imageLoader = Coil.imageLoader(context)
                val requestBuilder = ImageRequest.Builder(context)
                    .data(coverUrl)
                    .target(this)
                requestBuilder.placeholder(R.drawable.default_book_cover_icon)
                requestBuilder.error(R.drawable.default_book_cover_icon)
                requestBuilder.fallback(R.drawable.default_book_cover_icon)
                imageLoader.enqueue(requestBuilder.build())
            }

            holder.setText(R.id.bookNameView, book.bookName)
            // 添加阅读人数标记
            holder.setText(R.id.readingCountView, book.readNumStr)

            val stateView = holder.getView<TextView>(R.id.bookStateView)
            if (book.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = book.cornerMark.text
                // Only non-empty colors are applied, so an empty one leaves the background or text
                // color the recycled view already had; a malformed color throws into the outer
                // catch.
                if (!book.cornerMark.bgColor.isNullOrEmpty()) {
                    stateView.background = ImageUtil.createRadiusDrawable(
                        Color.parseColor(book.cornerMark.bgColor),
                        4.dp
                    )
                }

                if (!book.cornerMark.textColor.isNullOrEmpty()) {
                    stateView.setTextColor(Color.parseColor(book.cornerMark.textColor))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
