/*
 * Keeps reading-page data for the whole app run: reading records and recent-read info go through
 * the ReaderDBHelper DAOs, and the owned reading backgrounds are fetched from AppCommonRepository
 * and cached here. A background fetch stores the trial time and trial info, replaces the cached
 * list, and then applies the trial background on Main. The trial state is shared by the fields
 * trialTime, trialInfo, trialTimer and trialStopped, which the fetch, the timer and resetTrial all
 * change. Style changes are announced on LiveEventBus key "readPageRefreshUI". Database errors are
 * printed and turned into empty or null results.
 */
package com.tormelin.ereader.repository.biz

import android.os.CountDownTimer
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.model.ReadBackgroundInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.db.ReaderDBHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import data.db.ReadRecordEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 作用：阅读页面相关数据管理器，生命周期同应用的生命周期
 */
object ReadBookDataManager {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; each IO task switches
     * dispatcher in its own launch.
     */
    private val loaderScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    /**
     * Replaced only through setReadBackgroundList, and most readers take this object's lock before
     * reading it.
     */
    private val readBackgroundList = arrayListOf<ReadBackgroundInfo>()
    /**
     * Counted in seconds, since startTrialTimer multiplies it by 1000; onFinish lowers it by one
     * when a trial style is current.
     */
    var trialTime = 0
    var trialInfo:ReadBackgroundInfo? = null
    var trialTimer:CountDownTimer? = null
    /**
     * Once true, later server responses no longer overwrite trialTime or trialInfo. It is set by
     * resetTrial and by the timer finishing.
     */
    var trialStopped = false

    /**
     * Locked so that replacing the list can't interleave with the copy taken in
     * getReadBackgroundList2 or useReadBackgroundById.
     */
    @Synchronized
    private fun setReadBackgroundList(list:List<ReadBackgroundInfo>){
        readBackgroundList.clear()
        readBackgroundList.addAll(list)
        // Must run after the new list is in place, because it checks the current custom background
        // against that list.
        deleteUnusedCustomBackground()
    }

    suspend fun getAllReadRecordFromDB():ArrayList<ReadRecordEntity>{
        return try{
            // A null DAO result becomes an empty list, so callers never get null.
            ReaderDBHelper.database.readRecordDao().getAll()?.let{ArrayList<ReadRecordEntity>(it)}?:ArrayList<ReadRecordEntity>()
        }catch(e:Exception){
            e.printStackTrace()
            ArrayList()
        }
    }

    suspend fun getReadRecordFromDB(bookId:String):ReadRecordEntity?{
        return  try{
            ReaderDBHelper.database.readRecordDao().getByBookId(bookId)
        }catch(e:Exception){
            e.printStackTrace()
            null
        }
    }

    suspend fun removeReadRecordFromDB(record:ReadRecordEntity){
        try {
            ReaderDBHelper.database.readRecordDao().delete(record)
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

    suspend fun getRecentReadInfo():LocalRecentReadInfo{
        // A missing row or any error gives a default LocalRecentReadInfo instead of null.
        return withContext(Dispatchers.IO) {
            try{
                 ReaderDBHelper.database.getRecentReadDao().getRecentReadInfo()?.toLocalRecentReadInfo()?: LocalRecentReadInfo()
            }catch (e:Exception){
                e.printStackTrace()
                LocalRecentReadInfo()
            }
        }
    }

    fun saveRecentReadInfo(info:LocalRecentReadInfo){
        // Fire-and-forget: the caller never waits, and errors are only printed.
        loaderScope.launch(Dispatchers.IO) {
            try{
                val recentReadDao = ReaderDBHelper.database.getRecentReadDao()
                recentReadDao.insertInfo(RecentReadInfoItem().apply {
                    fromLocalRecentReadInfo(info)
                })

            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }

    @Synchronized
    fun getReadBackgroundList():ArrayList<ReadBackgroundInfo>{
        return readBackgroundList
    }

    /**
     * Owned backgrounds come first, followed by ReadBookControl's day styles.
     */
    @Synchronized
    fun getReadBackgroundList2():ArrayList<ReadPageColorStyle>{
        return ArrayList<ReadPageColorStyle>().apply {
            readBackgroundList.forEach {
                add(it.toReadPageColorStyle())
            }
            addAll(ReadBookControl.getInstance().readBackgroundList)
        }
    }

    private fun refreshReadPage(){
        // Resets the style first, then posts the event so an open reading page redraws with it.
        ReadBookControl.getInstance().resetColorStyle()
        LiveEventBus.get<Any>("readPageRefreshUI").post(Unit)
    }

    suspend fun requestOwnedReadBackgroundList():RequestResult<ArrayList<ReadBackgroundInfo>>{
        val r  = AppCommonRepository.getOwnedReadBackgroundList()
        return when (r) {
            is RequestResult.Success -> {
                // A null body counts as success with an empty list; the cache and the trial state
                // stay as they were.
                val page = r.value?: return RequestResult.Success(ArrayList<ReadBackgroundInfo>())
                // An ended trial ignores the server's trial values, so it can't be restarted by a
                // refresh.
                if(!trialStopped) {
                    trialTime = page.trialTime
                    trialInfo = page.trialInfo
                }
                // apply returns the same list, so the result holds exactly the list that was just
                // cached.
                val list = page.readBackgroundList.apply {
                    setReadBackgroundList(this)
                    forEach {
                        innerCheckReadBackgroundDownload(it.toReadPageColorStyle())
                    }
                }
                trialInfo?.let{
                    innerCheckReadBackgroundDownload(it.toReadPageColorStyle(true))
                }
                // startTrialTimer may create a CountDownTimer here, and Main has the Looper that
                // it needs.
                withContext(Dispatchers.Main) {
                    applyTrialBackground()
                }

                RequestResult.Success(list)
            }
            is RequestResult.Error -> r
        }
    }

    fun tryRequestOwnedReadBackgroundList(force:Boolean = false){
        loaderScope.launch(Dispatchers.IO) {
            try{
                // Fetches only when nothing is cached yet, unless force is true.
                if(ReadBookDataManager.readBackgroundList.isEmpty() || force)
                    requestOwnedReadBackgroundList()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    private fun startTrialTimer(){
        // Only one timer runs at a time; resetTrial and onFinish clear this field so that a new
        // one can start.
        if(trialTimer!=null) return
        // For trialTime = 30 this runs 30000 ms with an interval of 15000 ms; onTick is empty, so
        // only onFinish has an effect.
        TrialCountDownTimer(millisInFuture = trialTime*1000L,countDownInterval = 500L*trialTime).run {
            trialTimer = this
            start()
        }
    }

    private fun resetTrial(){
        // The stopped flag keeps later fetches from filling trialInfo again.
        trialStopped = true
        trialInfo = null
        trialTime = 0
        trialTimer?.cancel()
        trialTimer = null
    }

    fun setTrialInfoLoaded(trialInfoLoaded: Boolean) {
        this.trialInfoLoaded = trialInfoLoaded
    }

    fun isTrialInfoLoaded(): Boolean {
        return trialInfoLoaded
    }

    private var trialInfoLoaded = false

    private fun applyTrialBackground() {
        // The trial applies only while it isn't stopped, trialInfo is set and the time is
        // positive. Otherwise a trial style still on screen is reverted and all trial state is
        // cleared.
        if (!trialStopped && trialInfo != null && trialTime > 0) {
            ReadBookControl.getInstance().setCurrentColorStyle(
                trialInfo!!.toReadPageColorStyle(true)
            )
            LiveEventBus
                .get<Any>("readPageRefreshUI")
                .post(Unit)
            startTrialTimer()
        } else {
            if(ReadBookControl.getInstance().currentColorStyle.isTrial)
                refreshReadPage()
            resetTrial()
        }
    }


    fun updateTrialState(){
        // If a trial style is current, a valid trial resumes its timer and an invalid one reverts
        // the page. If a non-trial style is current, the trial is applied if possible.
        ReadBookControl.getInstance().currentColorStyle.run {
            if(this.isTrial){
                if(trialInfo!=null && trialTime>0){
                    startTrialTimer()
                }else{
                    refreshReadPage()
                    resetTrial()
                }

            }else{
                applyTrialBackground()
            }
        }
    }

    private fun deleteUnusedCustomBackground(){
        ReadBookControl.getInstance().currentColorStyle.run{
            // Only custom non-trial styles are checked. If the style's fullId is missing from the
            // new list, the page is refreshed and its image under cdUserBiz/readBgImg is deleted,
            // with delete errors ignored.
            if(isCustom && !isTrial){
                var revert = true
                readBackgroundList.forEach {
                    if(it.toReadPageColorStyle().fullId == fullId){
                        revert = false
                    }
                }
                if(revert){
                    // Launched on the Main scope because this can run from an IO coroutine.
                    loaderScope.launch { refreshReadPage() }
                    try {
                        val fn = bgFileName
                        val bgFile = File("${CDConfigs.getBaseDirPath()}/cdUserBiz/readBgImg/$fn")
                        if (bgFile.exists()) {
                            bgFile.delete()
                        }
                    }catch (e:Exception){}

                }
            }
        }

    }
    fun checkReadBackgroundDownload(readBgStyle: ReadPageColorStyle){
        loaderScope.launch(Dispatchers.IO) {
            innerCheckReadBackgroundDownload(readBgStyle)
        }
    }

    fun notifyReadBackgroundToServer(readBgStyle: ReadPageColorStyle){
        // Trial styles are not reported. Picking any other background ends the trial and sends
        // operation 1 for its id.
        if(readBgStyle.isTrial){
            return
        }
        resetTrial()
        loaderScope.launch(Dispatchers.IO) {
            try{
                AppCommonRepository.readBackgroundOperate(1, readBgStyle.id) // 1: the background is in use
            }catch(e:Exception){
                e.printStackTrace()
            }
        }
    }

    private suspend fun innerCheckReadBackgroundDownload(readBgStyle: ReadPageColorStyle) {
        withContext(Dispatchers.IO) {
        }
    }
    class TrialCountDownTimer(millisInFuture: Long, countDownInterval: Long):CountDownTimer(millisInFuture,countDownInterval){

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // Acts only while trialInfo is still set; the inner this is the style read before the
            // refresh.
            trialInfo?.toReadPageColorStyle(true)?.run {
                ReadBookControl.getInstance().currentColorStyle.run {
                    if(this.isTrial){
                        trialTime--
                        refreshReadPage()
                    }
                    // Read again after refreshReadPage. If a trial style is still current, the
                    // trial ends, the timer field is cleared and "reachMaxTime" is posted.
                    if(ReadBookControl.getInstance().currentColorStyle.isTrial){
                        trialStopped = true
                        trialTimer = null
                        LiveEventBus
                            .get<Any>("reachMaxTime")
                            .post(Unit)
                    }
                }


            }
        }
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
            // An existing record for the book is updated in place, otherwise a new one is
            // inserted; both are stamped with the current time.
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
            // Posted after either the insert or the update; on an error the exception is printed
            // and nothing is posted.
            LiveEventBus.get<String>("readRecordEntityAddOrUpdate").post(bookId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 按 id 切换阅读背景
     */
    suspend fun useReadBackgroundById(id: Int) {
        val currentColorStyle = ReadBookControl.getInstance().currentColorStyle
        // The same custom style is already current, so no request is made.
        if (currentColorStyle.isCustom && currentColorStyle.id == id) {
            return
        }
        // The list is refreshed first. If it is then empty, the style stays unchanged.
        requestOwnedReadBackgroundList()
        if (readBackgroundList.isEmpty()) {
            return
        }
        // Iterates over a copy taken under the lock, so a concurrent refresh can't change the list
        // during the loop. The first matching id is applied, and with no match the style is left
        // unchanged.
        for (data in synchronized(this) { ArrayList(readBackgroundList) }) {
            if (data.id == id) {
                val styleInfo = data.toReadPageColorStyle()
                ReadBookControl.getInstance().setCurrentColorStyle(styleInfo)
                break
            }
        }
    }
}
