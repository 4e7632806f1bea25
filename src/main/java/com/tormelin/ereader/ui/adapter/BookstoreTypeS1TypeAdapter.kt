/*
 * Binds one bookstore channel tag into a list row by showing its name, and prints any exception
 * rather than throwing it.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItemTag
import com.tormelin.ereader3.en.R

class BookstoreTypeS1TypeAdapter(
    nightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemTag>(nightMode, R.layout.bookstore_item_type_s1_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemTag) {
        try {
            // Lets code holding only the row view find its tag item.
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            helper.setText(R.id.tagView, item.tagName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
