/*
 * Wraps a channel item as a multi-type list entry.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class BookstoreTypeAdapterItem(val data: BookstoreChannelItem) : MultiItemEntity, Serializable {
    /**
     * Invalid data yields type 0; otherwise header.bookstoreItemType is used.
     */
    override fun getItemType(): Int =
        if (data.isInvalidData()) 0 else data.header.bookstoreItemType
}
