/*
 * Binds each VipTaskBook row of a reward list: cover image, name, author and a collect button
 * whose enabled state and label come from two separate flags. Taps on the cover and on the button
 * go to the adapter's child click listener, so the owning screen handles the collecting.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.VipTaskBook
import com.tormelin.ereader3.en.R

class VipTaskRewardBookListAdapter :
    BaseQuickAdapter<VipTaskBook, BaseViewHolder>(R.layout.vip_task_reward_book_list_item) {
    override fun convert(holder: BaseViewHolder, book: VipTaskBook) {

        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        val coverImgUrl = book.coverImgUrl
        val imageLoader = Coil.imageLoader(bookCoverView.context)
        // The default cover shows while loading, after a failed load and when coverImgUrl is null.
        val request = ImageRequest.Builder(bookCoverView.context)
            .data(coverImgUrl)
            .target(bookCoverView)
            .placeholder(R.drawable.default_book_cover_icon)
            .error(R.drawable.default_book_cover_icon)
            .fallback(R.drawable.default_book_cover_icon)
            .build()
        imageLoader.enqueue(request)
        holder.setText(R.id.bookNameView, book.bookName)
        holder.setText(R.id.authorView, book.author)


        // Only canReceive 0 disables the button; any other value enables it.
        if (book.canReceive == 0) {
            holder.setEnabled(R.id.collectRewardBtn, false)
        } else {
            holder.setEnabled(R.id.collectRewardBtn, true)
        }

        // The label depends only on hadReceive, not on canReceive: 0 gives the collect text and
        // any other value the already-collected text.
        if (book.hadReceive == 0) {
            holder.setText(
                R.id.collectRewardBtn,
                mContext.resources.getString(R.string.collect)
            )
        } else {
            holder.setText(
                R.id.collectRewardBtn,
                mContext.resources.getString(R.string.has_collected)
            )
        }
        holder.addOnClickListener(R.id.bookCoverView, R.id.collectRewardBtn)
    }
}
