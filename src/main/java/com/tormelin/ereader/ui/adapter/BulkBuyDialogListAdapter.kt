/*
 * Binds bulk-buy options into a single-choice list built on BaseQuickAdapter. selectedPosition, -1
 * for none, is set through setSelectedPosition and cleared whenever setNewData swaps the data.
 * convert marks the matching row's root view as selected, and selectedItem reads the item at that
 * position. Each row shows the name, an optional discount, the price and, when nonzero, a
 * struck-through original price, in night or day colours.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class BulkBuyDialogListAdapter(private val isNightMode: Boolean = false) :
    BaseQuickAdapter<BulkBuyInfo, BaseViewHolder>(R.layout.bulk_buy_dialog_list_item) {
    private var selectedPosition: Int = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position

        // A position at or past the item count falls back to -1, meaning no selection; negative
        // values are kept as given.
        if (position >= itemCount) {
            selectedPosition = -1
        }

        // A full refresh rebinds every row, so both the old and the new selection redraw.
        notifyDataSetChanged()
    }
    /**
     * Fetched on first use. It is read only when isNightMode is true, because && stops at a false
     * first operand.
     */
    private val mReadBookControl by lazy { ReadBookControl.getInstance() }
    /**
     * The item at selectedPosition; the nullable type allows for no selection.
     */
    val selectedItem: BulkBuyInfo?
        get() = getItem(selectedPosition)

    override fun convert(helper: BaseViewHolder, info: BulkBuyInfo) {
        try {
            val rootView = helper.getView<ViewGroup>(R.id.rootView)
            // Only the row whose position equals selectedPosition is marked; with -1 no row is.
            rootView.isSelected = helper.adapterPosition == selectedPosition

            helper.setText(R.id.titleView, info.name)
            // In BaseQuickAdapter, setGone(id, true) makes the view visible, so a null or blank
            // discount hides the badge and any other value shows it.
            if (info.discount.isNullOrBlank()) {
                helper.setGone(R.id.discountView, false)
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView, info.discount)
            }
            helper.setText(
                R.id.priceValueView, AppBizUtils.getFormattedString(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.money_suffix,
                    info.coin.toString()
                )
            )
            // A zero original price means there is no markdown. setVisible(false) makes the view
            // INVISIBLE, so it keeps its space in the layout.
            if (info.originCoin == 0) {
                helper.setVisible(R.id.priceOriginalValueView, false)
            } else {
                helper.setVisible(R.id.priceOriginalValueView, true)
                helper.setText(
                    R.id.priceOriginalValueView, AppBizUtils.getFormattedString(
                        CDApplication.RESOURCE_CONTEXT,
                        R.string.money_suffix,
                        info.originCoin.toString()
                    )
                )
                val priceOriginalValueView = helper.getView<TextView>(R.id.priceOriginalValueView)
                // ORing keeps the view's existing paint flags and adds strike-through.
                priceOriginalValueView.paintFlags =
                    priceOriginalValueView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            // The night look needs both the constructor flag and the reader's current night
            // setting; if either is false, the day colours apply.
            if (isNightMode && mReadBookControl.isNight) {
                helper.setBackgroundRes(R.id.rootView, R.drawable.bulk_buy_list_item_night_bg)
                helper.setTextColor(R.id.titleView, Color.parseColor("#deffffff"))
                helper.setTextColor(R.id.discountView, Color.parseColor("#ddffffff"))
                helper.setBackgroundRes(
                    R.id.discountView,
                    R.drawable.bulk_buy_list_item_discount_night_bg
                )
                helper.setTextColor(R.id.priceValueView, Color.parseColor("#923061"))
                helper.setTextColor(R.id.priceOriginalValueView, Color.parseColor("#bdbdbd"))
            } else {
                helper.setBackgroundRes(R.id.rootView, R.drawable.bulk_buy_list_item_bg)
                helper.setTextColor(
                    R.id.titleView,
                    mContext.resources.getColor(R.color.main_text_color)
                )
                helper.setTextColor(
                    R.id.discountView,
                    mContext.resources.getColor(R.color.white)
                )
                helper.setBackgroundRes(R.id.discountView, R.drawable.bulk_buy_list_item_discount_bg)
                helper.setTextColor(R.id.priceValueView, Color.parseColor("#f450a1"))
                helper.setTextColor(R.id.priceOriginalValueView, Color.parseColor("#bdbdbd"))
            }
        } catch (e: Exception) {
        }
    }

    override fun setNewData(data: MutableList<BulkBuyInfo>?) {
        // Reset before the base class refreshes, so rows bound for the new data start unselected
        // and an old index can't point into the new list.
        selectedPosition = -1
        super.setNewData(data)
    }
}
