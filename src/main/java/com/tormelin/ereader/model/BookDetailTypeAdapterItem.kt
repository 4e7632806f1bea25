/*
 * Wraps a list cell as a row for a multi-type adapter.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

/* 适配RecyclerView多类型条目 */
data class BookDetailTypeAdapterItem(
    val data: BookDetailListCell
) : MultiItemEntity, Serializable {
    override fun getItemType(): Int {
        // The view type comes straight from the cell header's itemType.
        return data.header.itemType
    }
}
