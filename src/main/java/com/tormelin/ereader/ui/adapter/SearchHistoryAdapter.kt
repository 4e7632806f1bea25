/*
 * Shows past search terms as plain text rows, one string per row, with no state beyond the text
 * itself.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.en.R

class SearchHistoryAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.search_history_list_item) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.searchHistoryItemTextView, item)
    }
}
