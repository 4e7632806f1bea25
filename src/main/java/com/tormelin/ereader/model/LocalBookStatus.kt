package com.tormelin.ereader.model

import java.io.Serializable

/**
 * 本地书籍状态
 */
data class LocalBookStatus(
    /**
     * 书籍ID
     */
    val bookId: String = "",

    /**
     * 是否在书架
     */
    val inBookshelf: Boolean = false,

    /**
     * 是否有阅读记录
     */
    val hasReadRecord: Boolean = false
): Serializable
