/*
 * Shows each tag of a book as one list row, putting the tag's name into the row's nameView text.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookDetailInfoTag
import com.tormelin.ereader3.en.R

class BookDetailTagListAdapter : BaseQuickAdapter<BookDetailInfoTag, BaseViewHolder>(R.layout.book_detail_tag_list_item) {
    override fun convert(holder: BaseViewHolder, item: BookDetailInfoTag) {
        holder.setText(R.id.nameView, item.tagName)
    }
}
