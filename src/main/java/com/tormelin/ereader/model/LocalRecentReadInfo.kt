/*
 * Holds the most recent reading position by book, chapter and page, with empty or zero defaults.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalRecentReadInfo(
    val bookId: String = "",
    val bookName: String = "",
    val bookCoverUrl: String = "",
    val chapterIndex: Int = 0,
    val chapterName: String = "",
    val pageIndex: Int = 0,
) : Serializable
