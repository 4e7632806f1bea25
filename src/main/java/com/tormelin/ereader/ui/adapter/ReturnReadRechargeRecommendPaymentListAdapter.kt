/*
 * Binds payment-method rows for a recharge list, styling each row for day or night mode, loading
 * its icon from a URL and showing a bonus label only when the item has a tip. The caller picks the
 * highlighted row through selectPosition, which stores the index and redraws every row. convert
 * then compares each holder's adapter position with that index to set the row's selected state.
 */
package com.tormelin.ereader.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.en.R

/**
 * isNight is fixed at construction, so showing the other mode needs a new adapter.
 */
class ReturnReadRechargeRecommendPaymentListAdapter(val isNight: Boolean) :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.return_read_recharge_recommend_payment_list_item) {

    var selectedPosition: Int = 0
        private set

    /**
     * An index out of range falls back to the first row: with three items, selectPosition(3) and
     * selectPosition(-1) both select row 0. The full notifyDataSetChanged rebinds every row, which
     * clears the old highlight as well as setting the new one.
     */
    fun selectPosition(pos: Int) {
        selectedPosition = pos
        if (selectedPosition < 0 || selectedPosition >= itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            if (isNight) {
                helper.getView<ViewGroup>(R.id.paymentView)
                    .setBackgroundResource(R.drawable.return_read_recharge_recommend_payment_item_night_bg)
                helper.getView<ImageView>(R.id.selectView)
                    .setImageResource(R.drawable.return_read_recharge_recommend_payment_icon_night_bg)
                helper.getView<ImageView>(R.id.iconView).alpha = 0.5f
            } else {
                helper.getView<ViewGroup>(R.id.paymentView)
                    .setBackgroundResource(R.drawable.return_read_recharge_recommend_payment_item_bg)
                helper.getView<ImageView>(R.id.selectView)
                    .setImageResource(R.drawable.return_read_recharge_recommend_payment_icon_bg)
                helper.getView<ImageView>(R.id.iconView).alpha = 1f
            }

            helper.getView<ViewGroup>(R.id.paymentView).isSelected =
                helper.adapterPosition == selectedPosition

            helper.getView<ImageView>(R.id.iconView).load(item.imgUrl) {
                crossfade(false)
            }

            // A non-blank tip shows bonusView with that text. Otherwise the view is hidden and its
            // text is cleared, so a recycled row keeps no old label.
            if (!item.tip.isNullOrBlank()) {
                helper.setGone(R.id.bonusView, true)
                helper.setText(R.id.bonusView, item.tip)
            } else {
                helper.setGone(R.id.bonusView, false)
                helper.setText(R.id.bonusView, "")
            }
        } catch (e: Exception) {
        }
    }
}
