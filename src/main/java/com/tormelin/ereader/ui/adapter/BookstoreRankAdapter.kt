/*
 * Binds ranked book rows. Each row gets its cover loaded through Coil, a rank number based on its
 * adapter position, a color for that number, and its name, description, author and category text.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader3.en.R

class BookstoreRankAdapter :
    BaseQuickAdapter<BookListBook, BaseViewHolder>(R.layout.bookstore_rank_book_item) {

    public override fun convert(holder: BaseViewHolder, item: BookListBook) {
        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        val coverUrl = item.coverUrl
        val imageLoader = Coil.imageLoader(bookCoverView.context)
        val requestBuilder = ImageRequest.Builder(bookCoverView.context)
            .data(coverUrl)
            .target(bookCoverView)
        // The default cover shows while loading, on failure, and when coverUrl is null.
        requestBuilder.placeholder(R.drawable.default_book_cover_icon)
        requestBuilder.error(R.drawable.default_book_cover_icon)
        requestBuilder.fallback(R.drawable.default_book_cover_icon)
        imageLoader.enqueue(requestBuilder.build())
        // adapterPosition starts at zero, so the first row shows "1 ", with a trailing space. The
        // number comes from the row's position, not from any field of the item.
        holder.setText(R.id.bookRankIndexView, "${holder.adapterPosition + 1} ")
        // Positions 0 to 2, which are ranks 1 to 3, get the app's primary color, read through the
        // application context. Every later rank gets one fixed parsed color.
        holder.setTextColor(R.id.bookRankIndexView, if (holder.adapterPosition < 3) {
            ContextCompat.getColor(CDApplication.CONTEXT, R.color.main_primary_color)
        } else {
            Color.parseColor("#b3b3b3")
        })
        holder.setText(R.id.bookNameView, item.name)
        holder.setText(R.id.bookDescriptionView, item.description)
        holder.setText(R.id.bookAuthorView, item.author)
        holder.setText(R.id.bookCategoryView, item.category)
    }
}
