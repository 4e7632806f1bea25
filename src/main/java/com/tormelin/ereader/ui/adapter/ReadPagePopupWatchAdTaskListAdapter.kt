/*
 * Binds a row of watch-ad steps with a connector line and a two-digit index, and tracks the first
 * step that was watched but not yet rewarded. setNewData recomputes that index before handing the
 * list to the base class. claimRewards marks every pending step as rewarded, clears the index and
 * redraws all rows.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.ReadPagePopupTaskItem
import com.tormelin.ereader3.en.R

class ReadPagePopupWatchAdTaskListAdapter :
    BaseQuickAdapter<ReadPagePopupTaskItem, BaseViewHolder>(
        R.layout.read_page_popup_watch_ad_task_list_item
    ) {

    /**
     * Holds the index into data of the first watched, unrewarded item, or -1 when there is none;
     * only this class writes it.
     */
    var pendingRewardIndex = -1
        private set

    fun claimRewards() {
        data.forEach { item ->
            if (item.hasWatched && item.hasGetReward.not()) {
                item.hasGetReward = true
            }
        }
        pendingRewardIndex = -1
        notifyDataSetChanged()
    }

    public override fun convert(holder: BaseViewHolder, item: ReadPagePopupTaskItem) {
        val lineView = holder.getView<View>(R.id.lineView)
        // The last row hides its connector so the line does not run past the final step.
        val isLastItem = holder.adapterPosition == itemCount - 1
        if (isLastItem) {
            lineView.visibility = View.GONE
        } else {
            lineView.visibility = View.VISIBLE
        }
        val iconView = holder.getView<ImageView>(R.id.iconView)
        val indexNameTextColor: Int
        if (item.hasWatched && item.hasGetReward) {
            lineView.setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_item_line_gray)
            iconView.setImageResource(R.drawable.read_page_popup_watch_ad_task_item_icon_finished)
            indexNameTextColor = Color.parseColor("#c2c2c2")
        } else if (item.hasWatched && item.hasGetReward.not()) {
            lineView.setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_item_line_pink)
            iconView.setImageResource(R.drawable.read_page_popup_watch_ad_task_item_icon_reward)
            indexNameTextColor = Color.parseColor("#f450a1")
        } else {
            lineView.setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_item_line_pink)
            iconView.setImageResource(R.drawable.read_page_popup_watch_ad_task_item_icon_normal)
            indexNameTextColor = Color.parseColor("#bbaca6")
        }
        holder.setTextColor(R.id.indexNameView, indexNameTextColor)
        // Single-digit values are zero-padded: 5 becomes "05", while 12 stays "12".
        var indexName = item.needValue.toString()
        if (indexName.length == 1) {
            indexName = "0" + indexName
        }
        holder.setText(R.id.indexNameView, indexName)
    }

    override fun setNewData(data: MutableList<ReadPagePopupTaskItem>?) {
        pendingRewardIndex = -1
        if (data.isNullOrEmpty().not()) {
            data?.forEachIndexed { index, item ->
                if (item.hasWatched && item.hasGetReward.not() && pendingRewardIndex == -1) {
                    pendingRewardIndex = index
                    return@forEachIndexed
                }
            }
        }
        super.setNewData(data)
    }
}
