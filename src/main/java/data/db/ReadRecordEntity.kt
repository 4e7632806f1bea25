package data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * This class represents the book read record.
 * Table name = "read_records".
 *
 */
@Entity(tableName = "read_records")
data class ReadRecordEntity(
    @PrimaryKey
    val bookId: String,
    var bookName: String,
    @ColumnInfo(name = "chapterIndex")
    var chapterIndex: Int,
    var chapterPageIndex: Int,
    var chapterId: String,
    var chapterName: String,
    var lastReadingTime: Long
): ReadRecordMarker
