/*
 * Lists RechargeVipCardItem offers in a purchase dialog and tracks the chosen one through each
 * item's isSelected flag. Both setters rewrite the flags across the whole data list and redraw
 * every row, one choosing by index and one by item; convert then copies the flag onto the row's
 * root view.
 */
package com.tormelin.ereader.ui.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.RechargeVipCardItem
import com.tormelin.ereader3.en.R

class VipsBuyDialogVipListAdapter :
    BaseQuickAdapter<RechargeVipCardItem, BaseViewHolder>(R.layout.vips_buy_dialog_list_item) {

    /**
     * Marks only the item at index pos; a pos outside the list, e.g. -1, clears every item.
     */
    fun setSelectedPosition(pos: Int) {
        var i = 0
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            iterator.next().isSelected = i == pos
            i += 1
        }
        notifyDataSetChanged()
    }

    @Synchronized
    fun setSelectedItem(bal: RechargeVipCardItem?) {
        if (bal == null) {
            for (b in data) b.isSelected = false
            notifyDataSetChanged()
            return
        }

        var hasBal = false
        for (b in data) {
            if (b.isSelected && b == bal) {
                hasBal = true
                break
            }
        }
        if (!hasBal) {
            for (b in data) b.isSelected = b == bal
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: RechargeVipCardItem) {

        try {
            holder.getView<ViewGroup>(R.id.rootView).isSelected = item.isSelected
            holder.setText(R.id.titleView, item.title)
            holder.setText(R.id.subTitleView, item.subTitle)
            // needMoney is appended straight after the price_unit string, with no space or number
            // formatting.
            holder.setText(
                R.id.priceView,
                mContext.resources.getString(R.string.price_unit) + item.needMoney
            )
            // Only showCorner 1 shows the corner view; any other value hides it.
            if (item.showCorner == 1) {
                holder.setGone(R.id.cornerView, true)
            } else {
                holder.setGone(R.id.cornerView, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
