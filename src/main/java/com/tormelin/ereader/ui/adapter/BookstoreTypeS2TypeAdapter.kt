/*
 * Binds one book into a row with a horizontal cover, a title and an introduction. The cover loads
 * asynchronously through Coil. Any exception while binding is printed, and the remaining fields of
 * that row are left unset.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeS2TypeAdapter(
    nightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(nightMode, R.layout.bookstore_item_type_s2_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            // Lets code holding only the row view find the book behind it.
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            helper.getView<ImageView>(R.id.bookCoverView)
                .also {
                    val cover = item.coverUrl

                    val imgLoader = coil.Coil.imageLoader(it.context)
                    // The horizontal default cover is shown while loading, after a failed load and
                    // for a null URL, so a recycled row does not keep the previous book's image.
                    val request = coil.request.ImageRequest.Builder(it.context)
                        .data(cover)
                        .target(it)
                        .placeholder(R.drawable.default_horizontal_book_cover_icon)
                        .error(R.drawable.default_horizontal_book_cover_icon)
                        .fallback(R.drawable.default_horizontal_book_cover_icon)
                        .build()
                    imgLoader.enqueue(request)
                }
            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduction)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
