/*
 * Tags an untyped payload with the view type that a multi-type list adapter reads.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class BookshelfAdapterItem(
    private val type: Int = TYPE_BOOK,
    val data: Any?
) : MultiItemEntity, Serializable {
    override fun getItemType(): Int {
        return type
    }

    /**
     * Type codes; since data is Any?, callers cast it according to these.
     */
    companion object {
        const val TYPE_BOOK = 1
        const val TYPE_ADD = 2
        const val TYPE_ADMOB_AD = 3
    }
}
