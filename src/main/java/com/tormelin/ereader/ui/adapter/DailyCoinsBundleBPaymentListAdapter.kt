/*
 * Shows payment type icons loaded from their URLs with Coil and marks one row as selected.
 * setSelectedPosition stores the index, resets an out-of-range value to 0, and redraws every row.
 * Each row's bind then compares its adapter position with the stored index to set the icon's
 * selected state.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.en.R

class DailyCoinsBundleBPaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.daily_coins_bundle_b_payment_list_item) {
    /**
     * Starts at 0, so the first row is selected before setSelectedPosition is ever called.
     */
    private var selectedPosition = 0
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // Fall back to the first item when the position is out of range
        if (selectedPosition < 0 || selectedPosition >= itemCount) {
            selectedPosition = 0
        }
        // A full refresh is used because both the old and the new selected rows need rebinding to
        // update their selected state.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            // The selected flag lets the icon's drawable or background react to the selected
            // state, so exactly the row at selectedPosition looks chosen.
            holder.getView<ImageView>(R.id.iconView).setSelected(holder.adapterPosition == selectedPosition)
            val imageView = holder.getView<ImageView>(R.id.iconView)
            Coil.imageLoader(imageView.context).enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(item.imgUrl)
                    .target(imageView)
                    .build()
            )
        }catch (e: java.lang.Exception) { }

    }
}
