/*
 * Fills search suggestion rows with each item's prepared highlight text and its icon, loaded
 * through Coil.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.SearchHintItem
import com.tormelin.ereader3.en.R

class SearchHintAdapter: BaseQuickAdapter<SearchHintItem, BaseViewHolder>(R.layout.search_hint_list_item) {
    private var keyword: String = ""

    override fun convert(helper: BaseViewHolder, item: SearchHintItem) {
        // The text arrives ready-made in hintHighlightStr; no highlighting is computed here.
        helper.setText(R.id.hintItemView, item.hintHighlightStr)

        helper.getView<ImageView>(R.id.hintIconView).apply {
            load(item.icon)
        }
    }

    fun setKeyword(searchKeyword: String) {
        keyword = searchKeyword
    }
}
