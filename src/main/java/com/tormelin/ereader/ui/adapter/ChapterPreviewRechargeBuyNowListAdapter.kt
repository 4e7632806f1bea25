/*
 * Renders the recharge options shown on the read page. Each row has a title, an optional
 * extra-reward line and an optional discount label, styled for night or day mode from
 * ReadBookControl. One row at a time is marked selected through defaultPosition. setNewData sets
 * it from the first item flagged isDefault, setDefaultPosition can move it, and getDefaultItem
 * returns the item at that position.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.ChapterPreviewRechargeBuyNowItem
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

internal class ChapterPreviewRechargeBuyNowListAdapter :
    BaseQuickAdapter<ChapterPreviewRechargeBuyNowItem, BaseViewHolder>(R.layout.read_page_recharge_buy_now_list_item) {

    /**
     * Index of the selected row; setNewData sets it to -1 for null or empty data, so no row
     * matches.
     */
    private var defaultPosition = 0

    val readBookControlLazy =
        lazy {
            ReadBookControl.getInstance()
        }

    val readBookControl
        get() = readBookControlLazy.value

    fun setDefaultPosition(position: Int) {
        defaultPosition = position
        // Positions at or past the end fall back to the first row: with 3 items, a requested 5
        // becomes 0.
        if (defaultPosition >= itemCount)
            defaultPosition = 0
        notifyDataSetChanged()
    }

    fun getDefaultItem() = getItem(defaultPosition)

    override fun convert(helper: BaseViewHolder, item: ChapterPreviewRechargeBuyNowItem) {
        try {
            if (readBookControl.isNight) {
                helper.setBackgroundRes(
                    R.id.rootView,
                    R.drawable.read_page_recharge_buy_now_list_item_night_bg
                )
                helper.setTextColor(R.id.titleView, Color.WHITE)
                helper.setTextColor(R.id.subTitleView, Color.parseColor("#923061"))
                helper.setTextColor(R.id.discountView, Color.parseColor("#deffffff"))
                helper.setBackgroundRes(
                    R.id.discountView,
                    R.drawable.read_page_recharge_buy_now_list_item_discount_night_bg
                )
            } else {
                helper.setBackgroundRes(R.id.rootView, R.drawable.read_page_recharge_buy_now_list_item_bg)
                helper.setTextColor(
                    R.id.titleView,
                    mContext.resources.getColor(R.color.main_text_color)
                )
                helper.setTextColor(R.id.subTitleView, Color.parseColor("#f450a1"))
                helper.setTextColor(R.id.discountView, Color.WHITE)
                helper.setBackgroundRes(
                    R.id.discountView,
                    R.drawable.read_page_recharge_buy_now_list_item_discount_bg
                )
            }
            // The selected state is true only for the row at defaultPosition.
            helper.getView<ViewGroup>(R.id.rootView).isSelected =
                (helper.adapterPosition == defaultPosition)
            helper.setText(R.id.titleView, item.title)
            val extReward = item.extReward
            // The reward and discount labels are hidden when their text is null or blank, and
            // shown with that text otherwise.
            if (extReward.isNullOrBlank()) {
                helper.setGone(R.id.subTitleView, false)
            } else {
                helper.setGone(R.id.subTitleView, true)
                helper.setText(R.id.subTitleView, item.extReward)
            }
            val percent = item.percent
            if (percent.isNullOrBlank()) {
                helper.setGone(R.id.discountView, false)
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView, item.percent)
            }
        } catch (e: Exception) {
        }
    }

    override fun setNewData(data: MutableList<ChapterPreviewRechargeBuyNowItem>?) {
        // Runs before super.setNewData so the redraw it triggers already sees the new selection;
        // if no item is flagged isDefault, the earlier defaultPosition is kept.
        if (data.isNullOrEmpty()) {
            defaultPosition = -1
        } else {
            // Preselect the first item marked as default
            for ((index, item) in data.withIndex()) {
                // Only the first flagged item counts; break stops the scan there.
                if (item.isDefault) {
                    defaultPosition = index
                    break
                }
            }
        }
        super.setNewData(data)
    }
}
