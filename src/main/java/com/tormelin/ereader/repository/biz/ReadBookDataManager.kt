package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.db.ReaderDBHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import data.db.ReadRecordEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 作用：阅读页面相关数据管理器，生命周期同应用的生命周期
 */
object ReadBookDataManager {

    /**
     * 后台线程保存阅读信息
     */
    suspend fun saveRecentReadInfo(
        recentReadInfo: LocalRecentReadInfo
    ) {
        // Without a local cache nothing is saved.
        val localCache = AppBizDataManager.getCache() ?: return
        withContext(Dispatchers.IO) {
            runCatching {
                // The key is per user. Without a user it becomes "0recentReadInfo". Write failures
                // are swallowed.
                localCache.put(
                    (UserManager.user?.userId ?: 0L).toString() + "recentReadInfo",
                    GsonUtil.toJsonStr(recentReadInfo)
                )
            }
        }
    }

    /**
     * 按需多次请求已拥有的阅读背景列表
     */
    suspend fun tryRequestOwnedReadBackgroundList(
        needRetry: Boolean = false
    ) {
        if (!needRetry) {
            ReadBookDataManager.requestOwnedReadBackgroundList()
            return
        }
        ReadBookDataManager.requestOwnedReadBackgroundList()
        // With retry there are three requests, at about 0 s, 5 s and 10 s, and the call returns
        // around 15 s after it starts.
        repeat(2) {
            delay(5000)
            ReadBookDataManager.requestOwnedReadBackgroundList()
        }
        delay(5000)
    }

    /**
     * 更新阅读记录
     */
    suspend fun updateReadRecord(
        bookId: String,
        bookName: String,
        chapterIndex: Int,
        chapterPageIndex: Int,
        chapterId: String,
        chapterName: String,
    ) {
        try {
            val db = ReaderDBHelper.database
            val readRecordDao = db.readRecordDao()
            val readRecord = readRecordDao.getByBookId(bookId)
            if (readRecord == null) { //新增记录
                readRecordDao.insert(
                    ReadRecordEntity(
                        bookId,
                        bookName,
                        chapterIndex,
                        chapterPageIndex,
                        chapterId,
                        chapterName,
                        System.currentTimeMillis()
                    )
                )
            } else { //更新记录
                readRecord.bookName = bookName
                readRecord.chapterIndex = chapterIndex
                readRecord.chapterPageIndex = chapterPageIndex
                readRecord.chapterId = chapterId
                readRecord.chapterName = chapterName
                readRecord.lastReadingTime = System.currentTimeMillis()
                readRecordDao.update(readRecord)
            }
            // The event is posted only after the insert or update succeeds. A failure is printed
            // and posts nothing.
            LiveEventBus.get("readRecordEntityAddOrUpdate").post(bookId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 按 id 切换阅读背景
     */
    suspend fun useReadBackgroundById(id: Int) {
        // A custom style with the same id is already applied, so no request is made.
        val currentColorStyle = ReadBookControl.instance.currentColorStyle
        if (currentColorStyle.isCustom && currentColorStyle.id == id) {
            return
        }
        // The list is refreshed first. If it is then null or empty, the style stays unchanged.
        requestOwnedReadBackgroundList()
        val readBackgroundList = readBackgroundList ?: return
        if (readBackgroundList.isEmpty()) {
            return
        }
        // Only the first entry with a matching id is applied.
        for (data in readBackgroundList) {
            if (data.id == id) {
                val styleInfo = data.toReadPageColorStyle()
                ReadBookControl.instance.KEY_SCREEN_TIMEOUT(styleInfo)
                break
            }
        }
    }
}
