/*
 * Lists the coin packs with at most one of them marked as selected. selectedPosition decides which
 * row is drawn selected, and selectedItem reads the pack at that position.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader3.en.R

/** The coin packs of the coin shop; one of them is chosen. */
class CoinShopItemAdapter : BaseQuickAdapter<CoinShopItem, BaseViewHolder>(R.layout.coin_shop_item) {

    /**
     * -1 means nothing is chosen, so selectedItem is null. Each set redraws all rows, so the
     * previously chosen row loses its mark.
     */
    var selectedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val selectedItem: CoinShopItem? get() = data.getOrNull(selectedPosition)

    override fun convert(helper: BaseViewHolder, item: CoinShopItem) {
        helper.setText(R.id.titleView, item.title)
            .setText(R.id.remarkView, item.detail)
            .setText(R.id.priceView, mContext.getString(R.string.coin_shop_price, item.price.toString()))
        helper.itemView.isSelected = helper.adapterPosition == selectedPosition
    }
}
