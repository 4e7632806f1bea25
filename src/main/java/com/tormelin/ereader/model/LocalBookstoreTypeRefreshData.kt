/*
 * Serializable refresh payload for one bookstore item, carrying a header, books, tags and banners;
 * position and itemType default to -1, while skipBooks defaults to 0.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * Each default list is a new ArrayList per instance, so default-built objects share no list.
 */
data class LocalBookstoreTypeRefreshData(
    /**
     * 下标
     */
    val position: Int = -1,

    /**
     * 类型
     */
    val itemType: Int = -1,

    /**
     * 跳过的书籍数量
     */
    val skipBooks: Int = 0,

    val header: BookstoreChannelItemHead = BookstoreChannelItemHead(),

    val bookList: ArrayList<BookstoreChannelItemBook> = ArrayList(),

    val tagList: ArrayList<BookstoreChannelItemTag> = ArrayList(),

    val banner: ArrayList<BookstoreChannelItemBanner> = ArrayList()
): Serializable
