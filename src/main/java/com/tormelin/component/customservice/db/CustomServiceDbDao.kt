/*
 * Gives access to the cdc_cs_msg table, where a conversation is every row that shares a threadId.
 * Inserts replace any row with the same primary key.
 */
package com.tormelin.component.customservice.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CustomServiceDbDao {
    /**
     * Returns one row id per message, in argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg msgs: CustomServiceDbMsg): LongArray

    /**
     * Rows are matched by primary key, and the count of changed rows is returned.
     */
    @Update
    fun update(vararg msgs: CustomServiceDbMsg): Int

    /** The messages of one conversation, oldest first. */
    @Query("SELECT * FROM cdc_cs_msg WHERE threadId = :threadId ORDER BY timestampInMillis, localMsgId")
    fun getThreadMessages(threadId: String): List<CustomServiceDbMsg>

    /** The latest message of each conversation, latest conversation first. */
    @Query("SELECT * FROM cdc_cs_msg WHERE localMsgId IN (SELECT MAX(localMsgId) FROM cdc_cs_msg GROUP BY threadId) ORDER BY timestampInMillis DESC")
    fun getConversations(): List<CustomServiceDbMsg>

    @Query("DELETE FROM cdc_cs_msg WHERE threadId = :threadId")
    fun deleteThread(threadId: String): Int

    /**
     * Marks every message of the thread as read and returns the number of rows changed.
     */
    @Query("UPDATE cdc_cs_msg SET hasRead = 1 WHERE threadId = :threadId")
    fun markThreadRead(threadId: String): Int
}
