/*
 * Binds one recommended book row for a BaseQuickAdapter by loading its cover image and setting the
 * book name.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.VipsMembershipRecommendBook
import com.tormelin.ereader3.en.R

class VipsMembershipRecommendBookListAdapter : BaseQuickAdapter<VipsMembershipRecommendBook, BaseViewHolder>(R.layout.vips_membership_recommend_book_list_item) {

    override fun convert(holder: BaseViewHolder, item: VipsMembershipRecommendBook) {
        // The default cover shows while loading, when loading fails and when coverUrl is null.
        holder.getView<ImageView>(R.id.bookCoverView).load(item.coverUrl) {
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            fallback(R.drawable.default_book_cover_icon)
        }
        holder.setText(R.id.bookNameView, item.name)
    }
}
