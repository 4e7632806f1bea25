/*
 * Binds the gift-count choices for a reward popup and tracks which one is selected. Items of type
 * 0 show their own content, and any other type shows a fixed string resource. selectPosition moves
 * the highlight, setNewData resets it to the first row, and getSelectedItem returns the item at
 * the current index.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.RewardGiftCountInfo
import com.tormelin.ereader3.en.R

class RewardCountPopupAdapter :
    BaseQuickAdapter<RewardGiftCountInfo, BaseViewHolder>(R.layout.reward_gift_count_popup_list_item) {

    private var selectedPosition: Int = 0

    /**
     * Selecting the current index again does nothing unless isForce is true, which forces a
     * redraw. An index at or past itemCount falls back to 0; for example, 4 with four items
     * selects row 0.
     */
    fun selectPosition(pos: Int, isForce: Boolean = false) {
        if (pos == selectedPosition && !isForce) {
            return
        }
        selectedPosition = pos
        if (selectedPosition >= itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: RewardGiftCountInfo) {
        val view = helper.getView<TextView>(R.id.countView)
        view.isSelected = helper.bindingAdapterPosition == selectedPosition
        view.text = if (item.type == 0) {
            item.content
        } else {
            CDApplication.RESOURCE_CONTEXT.resources.getString(R.string.book_detail_reward_alert_custom)
        }
    }

    /**
     * The index is reset before super.setNewData, so rows bound for the new list compare against 0
     * rather than an index left over from the old list.
     */
    override fun setNewData(data: MutableList<RewardGiftCountInfo>?) {
        selectedPosition = 0
        super.setNewData(data)
    }

    fun getSelectedItem(): RewardGiftCountInfo? {
        return getItem(selectedPosition)
    }

}
