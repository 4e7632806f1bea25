package com.tormelin.ereader.model

import java.io.Serializable

/**
 * Where the reader opens a book: the chapter (by id, else by its 0-based index) and the page in it.
 */
data class ReadIntentionData(
    val bookId: String? = "",
    val chapterId: String? = "",
    val chapterIndex: Int = 0,
    val pageIndex: Int = 0,
    val bookName: String? = "",
) : Serializable
