/*
 * Binds each purchase record to one purchase_history_list_item row: BaseQuickAdapter calls convert
 * for each item, which fills in the book name, sub name, cost and formatted pay time.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.PurchaseHistory
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class PurchaseHistoryAdapter : BaseQuickAdapter<PurchaseHistory, BaseViewHolder>(R.layout.purchase_history_list_item) {

    override fun convert(holder: BaseViewHolder, history: PurchaseHistory) {
        holder.apply {
            setText(R.id.bookNameView, history.bookName)
            setText(R.id.subNameView, history.subName)
            // A non-blank priceString is shown as given in the plain cost hint. When it is null,
            // empty or only whitespace, orderPrice goes into the hint variant that adds a unit
            // instead.
            val priceString = history.priceString
            if (priceString.isNullOrBlank()) {
                setText(R.id.costView, AppBizUtils.getFormattedString(CDApplication.RESOURCE_CONTEXT, R.string.purchase_record_cost_hint_with_unit, history.orderPrice))
            } else {
                setText(R.id.costView, AppBizUtils.getFormattedString(CDApplication.RESOURCE_CONTEXT, R.string.purchase_record_cost_hint, history.priceString))
            }
            // The pay time goes through the shared locale-aware date and time formatter.
            setText(
                R.id.timeView,
                AppBizUtils.formatDateTimeWithLocale(
                    history.payTime,
                    true,
                    true,
                    true
                )
            )
        }
    }
}
