/*
 * Declares Room write operations shared by DAOs whose entity type implements ReadRecordMarker.
 */
package app.db.readrecord

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import data.db.ReadRecordMarker

interface BaseDao<T: ReadRecordMarker> {

    /**
     * With REPLACE, a row whose key clashes is overwritten instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: T)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(entity: T)

    @Delete
    suspend fun delete(entity: T)
}
