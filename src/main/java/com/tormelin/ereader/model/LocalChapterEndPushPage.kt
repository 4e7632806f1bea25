/*
 * Ties a ChapterEndPushPage to the book id, chapter id and chapter index it belongs to.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalChapterEndPushPage(
    val data: ChapterEndPushPage = ChapterEndPushPage(),
    val bookId: String = "",
    val chapterId: String = "",
    val chapterIndex: Int = 0
) : Serializable
