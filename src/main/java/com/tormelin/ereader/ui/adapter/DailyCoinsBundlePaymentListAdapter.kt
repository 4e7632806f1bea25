/*
 * Shows payment options, each with a remotely loaded icon, a selected or unselected marker, and a
 * divider between rows; the host moves the marker through setSelectedPosition.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.en.R

class DailyCoinsBundlePaymentListAdapter :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.daily_coins_bundle_payment_list_item) {

    private var selectedPosition = 0 // 默认选中的位置

    /**
     * Redraws every row so that both the old and the new position get the right marker; a position
     * outside the list marks no row.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged() // 通知数据变化
    }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        val iconView = helper.getView<ImageView>(R.id.iconView)
        val url = item.imgUrl
        // Coil loads imgUrl into iconView asynchronously through its shared image loader.
        val imageLoader = Coil.imageLoader(iconView.context)
        val request = ImageRequest.Builder(iconView.context)
            .data(url)
            .target(iconView)
            .build()
        imageLoader.enqueue(request)
        if (selectedPosition == helper.adapterPosition) {
            helper.setImageResource(R.id.selectView, R.drawable.daily_coins_bundle_payment_selected)
        } else {
            helper.setImageResource(R.id.selectView, R.drawable.daily_coins_bundle_payment_unselected)
        }
        // Only the row at position itemCount - 1 hides its divider; for example, with 3 items that
        // is position 2.
        if (helper.adapterPosition == itemCount - 1) {
            helper.setGone(R.id.dividerView, false)
        } else {
            helper.setGone(R.id.dividerView, true)
        }
    }
}
