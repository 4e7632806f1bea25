/*
 * Binds each bookstore category row. It starts a Coil request that loads the cover URL into the
 * row's image view, then fills in the category name and book count.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreCategory
import com.tormelin.ereader3.en.R

class BookstoreCategoryAdapter :
    BaseQuickAdapter<BookstoreCategory, BaseViewHolder>(R.layout.bookstore_category_item) {

    public override fun convert(holder: BaseViewHolder, item: BookstoreCategory) {
        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        val coverUrl = item.coverUrl
        val imageLoader = Coil.imageLoader(bookCoverView.context)
        val requestBuilder = ImageRequest.Builder(bookCoverView.context)
            .data(coverUrl)
            .target(bookCoverView)
        // One default cover serves three cases: it shows while loading, when the request fails,
        // and when the URL data is null.
        requestBuilder.placeholder(R.drawable.default_book_cover_icon)
        requestBuilder.error(R.drawable.default_book_cover_icon)
        requestBuilder.fallback(R.drawable.default_book_cover_icon)
        // enqueue returns at once, and the image is set on the target view later.
        imageLoader.enqueue(requestBuilder.build())
        holder.setText(R.id.categoryNameView, item.name)
        // The count is converted to a String first, because BaseViewHolder's Int overload of
        // setText treats the number as a string resource id.
        holder.setText(R.id.bookCountView, item.count.toString())
    }

}
