package app.db.readrecord

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tormelin.ereader.repository.biz.RecentReadInfoItem

/**
 * The book read last: one row, replaced on each save.
 */
@Dao
interface RecentReadDao {
    @Query("SELECT * FROM recent_read_info LIMIT 1")
    suspend fun getRecentReadInfo(): RecentReadInfoItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInfo(item: RecentReadInfoItem)
}
