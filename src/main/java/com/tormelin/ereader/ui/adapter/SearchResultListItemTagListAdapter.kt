/*
 * Binds one tag chip in a search result book's nested tag list: it queues the tag icon into the
 * icon view through Coil and shows the tag's spanned name.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.SearchBookTagInfo
import com.tormelin.ereader3.en.R

class SearchResultListItemTagListAdapter :
    BaseQuickAdapter<SearchBookTagInfo, BaseViewHolder>(R.layout.search_result_list_item_tag_item) {

    override fun convert(helper: BaseViewHolder, item: SearchBookTagInfo) {
        // Any exception while binding is printed, and the chip keeps whatever it showed before.
        try {
            with(helper) {
                val iconView = getView<ImageView>(R.id.iconView)
                val iconImage = item.iconUrl
                Coil.imageLoader(iconView.context).enqueue(
                    ImageRequest.Builder(iconView.context).data(iconImage).target(iconView).build()
                )

                setText(R.id.nameView, item.spannedName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
