/*
 * Binds the hot-search ranking list: each row gets a cover with a default image for the loading,
 * failure and missing cases, the book name, a reader count text and a hot badge image, then a rank
 * marker chosen from the row's adapter position.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.HotSearchBook
import com.tormelin.ereader3.en.R

class SearchHotAdapter: BaseQuickAdapter<HotSearchBook, BaseViewHolder>(R.layout.search_hot_list_item) {
    override fun convert(helper: BaseViewHolder, item: HotSearchBook) {
        helper.getView<ImageView>(R.id.bookCoverView).apply {
            load(item.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
        }
        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.readerCountView, item.readerNumStr)
        helper.getView<ImageView>(R.id.hotImgView).apply {
            load(item.hotImgUrl)
        }

        // The first three ranks show an icon, the rest show the number
        when (helper.adapterPosition) {
            0 -> {
                helper.setGone(R.id.indexImgView, true)
                helper.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_1_icon)
                helper.setGone(R.id.indexTextView, false)
                // The text is cleared as well, so a recycled row does not keep a number from an
                // earlier rank.
                helper.setText(R.id.indexTextView, "")
            }
            1 -> {
                helper.setGone(R.id.indexImgView, true)
                helper.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_2_icon)
                helper.setGone(R.id.indexTextView, false)
                helper.setText(R.id.indexTextView, "")
            }
            2 -> {
                helper.setGone(R.id.indexImgView, true)
                helper.setImageResource(R.id.indexImgView, R.drawable.search_hot_index_3_icon)
                helper.setGone(R.id.indexTextView, false)
                helper.setText(R.id.indexTextView, "")
            }
            else -> {
                helper.setGone(R.id.indexImgView, false)
                // The drawable is cleared so a reused row that once showed a top-three icon
                // carries none.
                helper.setImageDrawable(R.id.indexImgView, null)
                helper.setGone(R.id.indexTextView, true)
                // Ranks are one-based with a trailing space: position 3 shows "4 ".
                helper.setText(R.id.indexTextView, "${helper.adapterPosition + 1} ")
            }
        }
    }
}
