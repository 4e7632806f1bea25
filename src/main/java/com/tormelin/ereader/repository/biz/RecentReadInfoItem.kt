/*
 * A Room row for the last-read book, copied to and from LocalRecentReadInfo field by field.
 */
package com.tormelin.ereader.repository.biz

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tormelin.ereader.model.LocalRecentReadInfo

/**
 * The book read last (one row, key 0), as the bookstore's "continue reading" bar shows it.
 */
@Entity(tableName = "recent_read_info")
class RecentReadInfoItem {
    /**
     * Neither mapping below touches id, so every item built through them keeps key 0.
     */
    @PrimaryKey
    var id: Int = 0
    var bookId: String = ""
    var bookName: String = ""
    var bookCoverUrl: String = ""
    var chapterIndex: Int = 0
    var chapterName: String = ""
    var pageIndex: Int = 0

    /**
     * Copies every field except id into this object in place; no new item is made.
     */
    fun fromLocalRecentReadInfo(info: LocalRecentReadInfo) {
        bookId = info.bookId
        bookName = info.bookName
        bookCoverUrl = info.bookCoverUrl
        chapterIndex = info.chapterIndex
        chapterName = info.chapterName
        pageIndex = info.pageIndex
    }

    fun toLocalRecentReadInfo(): LocalRecentReadInfo =
        LocalRecentReadInfo(bookId, bookName, bookCoverUrl, chapterIndex, chapterName, pageIndex)
}
