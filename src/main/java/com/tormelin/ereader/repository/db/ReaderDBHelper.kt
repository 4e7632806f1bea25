/*
 * A Room database for the reader with two tables, ReadRecordEntity and RecentReadInfoItem, reached
 * through one lazily built instance and its two daos.
 */
package com.tormelin.ereader.repository.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.readrecord.ReadRecordDao
import app.db.readrecord.RecentReadDao
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.repository.biz.RecentReadInfoItem
import data.db.ReadRecordEntity

/**
 * The reader's database: where each book was left (read_records) and the book read last.
 */
@Database(entities = [ReadRecordEntity::class, RecentReadInfoItem::class], version = 1, exportSchema = false)
abstract class ReaderDBHelper : RoomDatabase() {

    abstract fun readRecordDao(): ReadRecordDao

    abstract fun getRecentReadDao(): RecentReadDao

    companion object {
        /**
         * Built once, on first access, from the application context into the file reader.db. Room
         * refuses queries on the main thread unless the builder allows them, and this builder does
         * not.
         */
        val database: ReaderDBHelper by lazy {
            Room.databaseBuilder(CDApplication.CONTEXT, ReaderDBHelper::class.java, "reader.db").build()
        }
    }
}
