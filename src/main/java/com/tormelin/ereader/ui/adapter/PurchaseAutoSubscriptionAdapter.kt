/*
 * Binds each auto-subscription row of a BaseQuickAdapter with its cover image, book name and
 * author, and registers the option and cancel views for child clicks.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PurchaseAutoSubscription
import com.tormelin.ereader3.en.R

class PurchaseAutoSubscriptionAdapter :
    BaseQuickAdapter<PurchaseAutoSubscription, BaseViewHolder>(R.layout.purchase_auto_subscription_list_item) {

    override fun convert(holder: BaseViewHolder, subscription: PurchaseAutoSubscription) {
        val coverView = holder.getView<ImageView>(R.id.bookCoverView)
        coverView.load(subscription.bookImgUrl){
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            // fallback covers a null bookImgUrl, while placeholder and error cover loading and
            // failed loads.
            fallback(R.drawable.default_book_cover_icon)
        }
        holder.setText(R.id.bookNameView, subscription.bookName)
        holder.setText(R.id.bookAuthorView, subscription.authorName)
        // Clicks on these two views go to the adapter's item-child click listener instead of the
        // row's item click listener.
        holder.addOnClickListener(R.id.optionView, R.id.cancelSubsView)
    }
}
