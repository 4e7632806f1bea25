/*
 * Room database with one table of CustomServiceDbMsg rows at version 1, reached through msgDao.
 */
package com.tormelin.component.customservice.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [CustomServiceDbMsg::class], version = 1, exportSchema = false)
abstract class CustomServiceDb : RoomDatabase() {
    abstract fun msgDao(): CustomServiceDbDao
}
