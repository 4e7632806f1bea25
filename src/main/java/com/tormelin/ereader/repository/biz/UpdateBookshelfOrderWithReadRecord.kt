/*
 * Fetches the bookshelf list again through BookshelfRepository, but only when the given book has a
 * read record in the database.
 */
package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.repository.BookshelfRepository

//更新书架排序用
internal suspend fun AppBizDataManager.updateBookshelfOrderTask(bookId: String) {
    val record = ReadBookDataManager.getReadRecordFromDB(bookId)
    if (record != null) {
        BookshelfRepository.getInstance().getBookshelfList()
    }
}
