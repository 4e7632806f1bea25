/*
 * Cache entry pairing a chapter with its book id and index.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterEndPushPage
import com.tormelin.ereader.model.ChapterPreviewPage
import java.io.Serializable

data class ReadPageChapterInfo(
    var bookId: String = "",
    var chapterIndex: Int = 0,
    var chapter: Chapter = Chapter(),
) : Serializable {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore this and previewPage.
     */
    var chapterEndPushPage: ChapterEndPushPage? = null

    var previewPage: ChapterPreviewPage? = null

    val isCoinZero: Boolean get() = chapter.isCoinZero()

    val isFree: Boolean get() = chapter.isFreeChapter


}
