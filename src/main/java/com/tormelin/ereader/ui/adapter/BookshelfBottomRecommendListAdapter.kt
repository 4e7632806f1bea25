/*
 * Binds the bookshelf's bottom recommendation rows. For each book it loads the cover through Coil,
 * fills in the read count, name and introduction, and inflates one tag view per tag into a
 * FlexboxLayout. If any step throws, the exception is printed and the rest of that row's binding
 * is skipped.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

/**
 * 底部推荐书列表adapter
 */
class BookshelfBottomRecommendListAdapter : BaseQuickAdapter<BookshelfBottomRecommendBook, BaseViewHolder>(R.layout.bookshelf_bottom_recommend_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookshelfBottomRecommendBook) {
        try {
            val ivCover = helper.getView<ImageView>(R.id.bookCoverView)
            val imgUrl = item.imgUrl
            val imageLoader = Coil.imageLoader(ivCover.context)
            val request = ImageRequest.Builder(ivCover.context)
                .data(imgUrl)
                .target(ivCover)
                .apply {
                    placeholder(R.drawable.default_book_cover_icon)
                    error(R.drawable.default_book_cover_icon)
                    fallback(R.drawable.default_book_cover_icon)
                }
                .build()
            imageLoader.enqueue(request)

            helper.setText(R.id.readingCountView, item.readNumStr)
            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduce)
            val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
            // The views are cleared in both branches because a recycled row still holds the tag
            // views from the book it showed before.
            if (item.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            } else {
                tagListView.removeAllViews()
                item.tagList.forEach {
                    // Inflating against tagListView with attach false gives each tag the flexbox's
                    // layout params. The view is then added explicitly below.
                    val itemView = LayoutInflater.from(mContext).inflate(R.layout.bookshelf_bottom_recommend_list_item_tag_item, tagListView, false)
                    val tagView = itemView.findViewById<TextView>(R.id.tagView)
                    tagView.text = it

                    tagListView.addView(itemView)
                }
                tagListView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
