/*
 * Room DAO for the read_records table that adds reads of all rows and of one book to the inherited
 * writes.
 */
package app.db.readrecord

import androidx.room.Dao
import androidx.room.Query
import data.db.ReadRecordEntity

@Dao
interface ReadRecordDao : BaseDao<ReadRecordEntity> {
    @Query("SELECT * FROM read_records ")
    suspend fun getAll(): List<ReadRecordEntity>

    @Query("SELECT * FROM read_records where bookId = :bookId")
    suspend fun getByBookId(bookId:String) :ReadRecordEntity?
}
