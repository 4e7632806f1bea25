/*
 * Binds payment-method rows for the SVIP recharge list. Each row is marked selected when its
 * position matches selectedPosition, its icon is loaded from a URL, and a bonus label appears only
 * for a non-blank tip. Unlike the other recharge list, convert sets no day or night styling, even
 * though isNight is taken in.
 */
package com.tormelin.ereader.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.en.R

class ReturnReadRechargeRecommendSVIPPaymentListAdapter(val isNight: Boolean) :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.return_read_recharge_recommend_svip_payment_list_item) {

    var selectedPosition: Int = 0
        private set

    /**
     * An index below 0, or at or past itemCount, resets to 0. Every row is then rebound, so only
     * one row stays marked.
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
            helper.getView<ViewGroup>(R.id.paymentView).isSelected =
                helper.adapterPosition == selectedPosition

            helper.getView<ImageView>(R.id.iconView).load(item.imgUrl) {
                crossfade(false)
            }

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
