/*
 * Binds one step of a reading-time task track: two line segments on either side of an icon, a
 * value label and a formatted name label. Each item's state comes from hasWatched and
 * hasGetReward, giving three looks: claimed, watched but unclaimed, and not yet reached. The
 * adapter position decides whether an outer segment gets a corner drawable, which gives the track
 * distinct ends at the first and last row.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ReadPagePopupTaskItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class ReadPagePopupReadTaskListAdapter :
    BaseQuickAdapter<ReadPagePopupTaskItem, BaseViewHolder>(
        R.layout.read_page_popup_read_task_list_item
    ) {

    public override fun convert(holder: BaseViewHolder, item: ReadPagePopupTaskItem) {
        val lineLeftView = holder.getView<View>(R.id.lineLeftView)
        val lineRightView = holder.getView<View>(R.id.lineRightView)
        val iconView = holder.getView<ImageView>(R.id.iconView)
        val valueView = holder.getView<TextView>(R.id.valueView)
        // With a single item, position 0 is both first and last. The first-item branch is checked
        // first, so only the left segment gets the corner.
        val isFirstItem = holder.adapterPosition == 0
        val isLastItem = holder.adapterPosition == itemCount - 1
        val nameTextColor: Int
        // Claimed steps keep the pink track but switch to the finished icon. They hide the value
        // with INVISIBLE, so the row keeps its width.
        if (item.hasWatched && item.hasGetReward) {
            if (isFirstItem) {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            } else if (isLastItem) {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
            } else {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            }
            iconView.setImageResource(R.drawable.read_page_popup_read_task_item_icon_finished)
            valueView.visibility = View.INVISIBLE
            nameTextColor = Color.parseColor("#c2c2c2")
        } else if (item.hasWatched && !item.hasGetReward) {
            if (isFirstItem) {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            } else if (isLastItem) {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
            } else {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            }
            iconView.setImageResource(R.drawable.read_page_popup_read_task_item_icon_reward)
            valueView.visibility = View.VISIBLE
            nameTextColor = Color.parseColor("#f450a1")
        } else {
            if (isFirstItem) {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray_with_corner)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
            } else if (isLastItem) {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray_with_corner)
            } else {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
            }
            iconView.setImageResource(R.drawable.read_page_popup_read_task_item_icon_normal)
            valueView.visibility = View.VISIBLE
            nameTextColor = Color.parseColor("#bbaca6")
        }
        // The value text is set in every state, even when hidden, so a recycled row never shows an
        // old number. The same needValue also fills the read_time_real format for the name.
        holder.setText(R.id.valueView, item.needValue.toString())
        holder.setTextColor(R.id.minNameView, nameTextColor)
        holder.setText(
            R.id.minNameView,
            AppBizUtils.getFormattedString(
                CDApplication.RESOURCE_CONTEXT, R.string.read_time_real,
                item.needValue.toString()
            )
        )
    }

    /**
     * Only delegates to the base class and recomputes no extra state, unlike the watch-ad list
     * adapter.
     */
    override fun setNewData(data: MutableList<ReadPagePopupTaskItem>?) {
        super.setNewData(data)
    }
}
