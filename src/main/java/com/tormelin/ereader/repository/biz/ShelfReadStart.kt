package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadIntentionData

/** A chapter to start reading at: its number (1 is the first, 0 none) and its id. */
data class ShelfReadChapter(val index: Int, val id: String)

/**
 * Where a shelf book was last read (its local read record), or number 0 when it has no record.
 */
suspend fun ReadBookDataManager.getNeedUnlockChapterIfShelfRead(bookId: String): RequestResult<ShelfReadChapter> {
    val record = getReadRecordFromDB(bookId)
    return RequestResult.Success(ShelfReadChapter(if (record == null) 0 else record.chapterIndex + 1, record?.chapterId ?: ""))
}

/**
 * The reader's start for a shelf book at chapter number chapterIndex (1 is the first); the page of
 * its read record when that record is at the same chapter.
 */
suspend fun ReadBookDataManager.getStartReadDataForShelfReadSync(
    bookId: String,
    chapterId: String,
    chapterIndex: Int
): RequestResult<ReadIntentionData> {
    val record = getReadRecordFromDB(bookId)
    val pageIndex = if (record != null && record.chapterId == chapterId) record.chapterPageIndex else 0
    return RequestResult.Success(
        ReadIntentionData(bookId, chapterId, (chapterIndex - 1).coerceAtLeast(0), pageIndex, record?.bookName ?: "")
    )
}
