/*
 * Backs a selectable gift grid whose single selected index uses -1 for none. setNewData seeds the
 * index from the first default-flagged item, setSelectedPosition and clearSelection change it and
 * redraw all rows, convert marks the matching row selected, and callers read the choice back
 * through getSelectedPosition or getSelectedItem.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader3.en.R

class RewardGiftAdapter: BaseQuickAdapter<RewardGiftInfo, BaseViewHolder>(R.layout.reward_gift_list_item) {
    private var selectedPosition: Int = -1

    /**
     * Repeating the current index skips the redraw; an index at or past itemCount clears the
     * selection, so with 6 items, 6 becomes -1.
     */
    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) return
        selectedPosition = position
        if (position >= itemCount) {
            selectedPosition = -1
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: RewardGiftInfo) {
        helper.getView<ViewGroup>(R.id.contentRootView).apply {
            isSelected = helper.bindingAdapterPosition == selectedPosition
            layoutParams?.let {
                (it as? FrameLayout.LayoutParams?)?.gravity = when {
                    helper.bindingAdapterPosition % 3 == 0 -> Gravity.LEFT
                    helper.bindingAdapterPosition % 3 == 2 -> Gravity.RIGHT
                    else -> Gravity.CENTER_HORIZONTAL
                }
            }
        }
        helper.getView<ImageView>(R.id.sendGiftImageView).apply {
            load(item.giftIcon)
        }
        helper.setText(R.id.sendGiftNameView, item.giftName)
        helper.setText(R.id.sendGiftPayView, item.title)
        helper.setTextColor(R.id.sendGiftPayView, Color.parseColor(if (3 == item.type) "#f450a1" else "#666666"))
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    override fun setNewData(data: MutableList<RewardGiftInfo>?) {
        // Resetting first means a null list, an empty one or one with no default item ends with
        // nothing selected.
        selectedPosition = -1
        data?.let {
            if (it.isNotEmpty()) {
                // The first item marked as default becomes the selection
                for ((index, rewardGiftInfo) in it.withIndex()) {
                    if (rewardGiftInfo.isDefault == 1) {
                        selectedPosition = index
                        break
                    }
                }
            }
        }
        super.setNewData(data)
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun getSelectedItem(): RewardGiftInfo? {
        return getItem(selectedPosition)
    }
}
