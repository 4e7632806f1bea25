/*
 * Wraps list rows for a multi-type adapter, which reads getItemType to choose each row's layout.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * type defaults to TYPE_BOOK; data is typed Any, so readers cast it according to type.
 */
class SearchResultAdapterItem(
    private val type: Int = TYPE_BOOK,
    val data: Any,
    val title: String,
    val iconUrl: String
): MultiItemEntity, Serializable {
    override fun getItemType(): Int = type

    companion object {

        const val TYPE_BOOK = 1

        const val TYPE_TITLE = 2

        const val TYPE_RECOMMEND = 3

    }

}
