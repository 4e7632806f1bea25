/*
 * Shows report reasons as a single-choice list. A row counts as selected when its reason's id
 * equals selectedId, and selected rows get a different text color from the rest.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookReportReason
import com.tormelin.ereader3.en.R

class BookReportReasonListAdapter : BaseQuickAdapter<BookReportReason, BaseViewHolder>(R.layout.book_detail_report_reasons_list_item) {

    /**
     * Starts at -1, so no row is selected unless a reason has that id. Setting the same value
     * again does not redraw the list.
     */
    var selectedId: Int = -1
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun convert(helper: BaseViewHolder, item: BookReportReason) {
        try {
            val view = helper.getView<TextView>(R.id.contentView)
            // The selected state is set on each bind, so recycled rows never keep the highlight
            // from an earlier reason.
            view.isSelected = item.id == selectedId
            view.text = item.reason
            if (view.isSelected) {
                view.setTextColor(Color.parseColor("#f450a1"))
            } else {
                view.setTextColor(Color.parseColor("#666666"))
            }
        } catch (e: Exception) {

        }
    }

}
