/*
 * Lists rules as title and content rows, turning literal backslash escapes in the content into
 * real line breaks.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.DailyCoinsBundleRule
import com.tormelin.ereader3.en.R

class DailyCoinsBundleRulesAdapter :
    BaseQuickAdapter<DailyCoinsBundleRule, BaseViewHolder>(R.layout.daily_coins_bundle_rule_list_item) {

    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleRule) {
        try {
            helper.setText(R.id.titleView, item.title)
            helper.setText(R.id.contentView, unescapeNewlines(item.content))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the literal text backslash-r backslash-n before backslash-n; the other order would
     * turn that pair into a stray literal backslash-r followed by a newline.
     */
    fun unescapeNewlines(str: String): String {
        return str.replace("\\r\\n", "\r\n").replace("\\n", "\n")
    }
}
