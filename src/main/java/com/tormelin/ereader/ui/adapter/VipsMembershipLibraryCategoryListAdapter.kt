/*
 * Binds a library category row for a BaseQuickAdapter, showing up to two cover images from the
 * item's imagesList plus its title and subtitle. Both covers are first reset to the default image,
 * so a recycled row never keeps another item's covers.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.VipsMembershipVipLibraryCategory
import com.tormelin.ereader3.en.R

class VipsMembershipLibraryCategoryListAdapter : BaseQuickAdapter<VipsMembershipVipLibraryCategory, BaseViewHolder>(R.layout.vips_membership_library_category_list_item) {

    override fun convert(holder: BaseViewHolder, item: VipsMembershipVipLibraryCategory) {
        // Loading a null String makes Coil show the fallback at once and replaces any request
        // still running on this recycled view.
        holder.getView<ImageView>(R.id.bigBookCoverView).load(null as String?) {
            fallback(R.drawable.default_book_cover_icon)
        }
        holder.getView<ImageView>(R.id.smallBookCoverView).load(null as String?) {
            fallback(R.drawable.default_book_cover_icon)
        }
        // The first image goes to the big cover and the second to the small one. With a single
        // image the small cover keeps the default, and any images after the second are not shown.
        if (!item.imagesList.isEmpty()) {
            if (item.imagesList.size > 0) {
                holder.getView<ImageView>(R.id.bigBookCoverView).load(item.imagesList[0].img) {
                    placeholder(R.drawable.default_book_cover_icon)
                    error(R.drawable.default_book_cover_icon)
                    fallback(R.drawable.default_book_cover_icon)
                }
            }

            if (item.imagesList.size > 1) {
                holder.getView<ImageView>(R.id.smallBookCoverView).load(item.imagesList[1].img) {
                    placeholder(R.drawable.default_book_cover_icon)
                    error(R.drawable.default_book_cover_icon)
                    fallback(R.drawable.default_book_cover_icon)
                }
            }
        }

        holder.setText(R.id.titleView, item.title)
        holder.setText(R.id.subTitleView, item.subTitle)
    }
}
