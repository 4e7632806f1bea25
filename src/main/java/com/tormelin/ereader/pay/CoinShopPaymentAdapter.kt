/*
 * Lists the ways to pay with one of them marked as selected. selectedPosition decides the marked
 * row, and selectedItem reads the entry at it.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.en.R

/** The ways to pay of the coin shop; one of them is chosen. */
class CoinShopPaymentAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.coin_shop_payment_item) {

    /**
     * Starts at 0, so the first way to pay is chosen as soon as data arrives. selectedItem stays
     * null while the list is empty.
     */
    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val selectedItem: PaymentTypeInfo? get() = data.getOrNull(selectedPosition)

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        helper.setText(R.id.nameView, item.name)
        helper.itemView.isSelected = helper.adapterPosition == selectedPosition
    }
}
