/*
 * Shows rule entries as a title and a content text, and turns escaped line break sequences in the
 * content into real line breaks before display.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.DailyCoinsBundleRule
import com.tormelin.ereader3.en.R

class DailyCoinsBundleBRulesAdapter : BaseQuickAdapter<DailyCoinsBundleRule, BaseViewHolder>(R.layout.daily_coins_bundle_b_rule_list_item) {

    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleRule) {
        try {
            helper.setText(R.id.titleView, item.title)
            // Any exception while binding is printed and skipped, so one bad rule leaves its row
            // partly bound instead of failing the list.
            helper.setText(R.id.contentView, item.content.normalizeLineBreaks())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the two-character sequence backslash-n with a real newline. The CRLF form is
     * replaced first, because otherwise its backslash-n part would turn into a newline and leave a
     * literal backslash-r behind.
     */
    fun String.normalizeLineBreaks(): String {
        return this
            .replace("\\r\\n", "\r\n")
            .replace("\\n", "\n")
    }
}
