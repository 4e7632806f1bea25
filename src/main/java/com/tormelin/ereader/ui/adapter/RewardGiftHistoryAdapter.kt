/*
 * Binds each reward history entry to a row showing the work name, gift icon, gift name with count,
 * cost text and a locale-formatted time.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.RewardHistory
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class RewardGiftHistoryAdapter: BaseQuickAdapter<RewardHistory, BaseViewHolder>(R.layout.reward_gift_history_list_item) {

    override fun convert(helper: BaseViewHolder, item: RewardHistory) {
        helper.setText(R.id.bookNameView, item.resName)

        helper.getView<ImageView>(R.id.giftView).apply {
            load(item.giftIcon)
        }

        // Gift name and count are joined with an x, so a gift named Rose sent 3 times reads "Rose
        // x3".
        helper.setText(R.id.subNameView, "${item.giftName} x${item.giftNum}")
        helper.setText(R.id.costView, item.rewardNumStr)
        helper.setText(R.id.timeView, AppBizUtils.formatDateTimeWithLocale(item.addTime, true, true, true))
    }
}
