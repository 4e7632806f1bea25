/*
 * Lists the available languages by name and marks one row as selected: the row whose langId equals
 * currentLangId. Assigning currentLangId redraws every row, so the mark moves to the new language.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader3.en.R

internal class ChangeLanguageListAdapter :
    BaseQuickAdapter<LangListItem, BaseViewHolder>(R.layout.change_language_list_item) {

    /**
     * Starts from the language CDLanguageBizManager reports as current; the setter calls
     * notifyDataSetChanged so all rows rebind.
     */
    var currentLangId = CDLanguageBizManager.getCurrentLangId()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: LangListItem) {
        helper.itemView.isSelected = currentLangId == item.langId
        helper.setText(R.id.nameView, item.langName)
    }

}
