package com.tormelin.component.customservice.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.tormelin.component.customservice.model.PullMsgContent

/**
 * One chat message as the app keeps it: the thread (the other side's user id), both sides, its
 * state and its content. localMsgId is the row id the database gives it.
 */
@Entity(tableName = "cdc_cs_msg")
@TypeConverters(CustomServiceDbMsg.ContentConverter::class)
class CustomServiceDbMsg {
    @PrimaryKey(autoGenerate = true)
    var localMsgId: Long = 0L
    var threadId: String = ""
    var uid: String = ""
    var nickname: String = ""
    var headUrl: String = ""
    var headFrameUrl: String = ""
    var toUid: String = ""
    var toNickname: String = ""
    var toHeadUrl: String = ""
    var toHeadFrameUrl: String = ""
    var hasRead: Boolean = false
    var beMyMsgType: Boolean = false
    var sendSuccess: Boolean = false
    var showTime: Boolean = false
    var timestampInMillis: Long = 0L
    var timestampStr: String = ""
    var beVip: Boolean = false
    /** 1 voted useful, -1 useless, 0 not voted. */
    var voteStatus: Int = 0
    var msg: PullMsgContent = PullMsgContent()

    class ContentConverter {
        @TypeConverter
        fun fromContent(content: PullMsgContent): String = Gson().toJson(content)

        @TypeConverter
        fun toContent(json: String): PullMsgContent = Gson().fromJson(json, PullMsgContent::class.java) ?: PullMsgContent()
    }
}
