package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.model.SplashAdPage
import com.google.gson.Gson
import java.io.File

/**
 * The app-wide side of ActivitiesRepository: splash ads kept on disk (the last page and each ad's
 * picture, so the next start can show one at once) and the reading-task calls.
 */
object ActivitiesManager {

    private val repository by lazy { ActivitiesRepository() }

    private val splashAdDir: File
        get() = File(CDApplication.CONTEXT.filesDir, "splashAd")

    private val splashAdPageFile: File
        get() = File(splashAdDir, "splashAdPage.json")

    /** The ads of the last page fetched, or null before the first fetch. */
    fun getSplashAds(): List<SplashAd>? {
        val file = splashAdPageFile
        if (!file.exists()) return null
        return try {
            GsonUtil.fromJsonStr(file.readText(), SplashAdPage::class.java)?.adList
        } catch (e: Exception) {
            null
        }
    }

    /** An ad can be shown once its picture is on disk. */
    fun isAdAvailable(id: String): Boolean = id.isNotBlank() && File(getAdFilePath(id)).exists()

    fun getAdFilePath(id: String): String = File(splashAdDir, "ad_$id").absolutePath

    /**
     * Fetches the splash ads, keeps the page for the next start and downloads the pictures not yet
     * on disk; null when the request fails.
     */
    suspend fun fetchSplashAdPage(): SplashAdPage? {
        val result = repository.getSplashAd()
        if (result !is RequestResult.Success) return null
        val page = result.value ?: SplashAdPage()
        try {
            splashAdDir.mkdirs()
            splashAdPageFile.writeText(Gson().toJson(page))
        } catch (e: Exception) {
        }
        page.adList.forEach {
            if (!isAdAvailable(it.id)) ReaderHttpRequest.downloadFileSafe(it.imgUrl, getAdFilePath(it.id))
        }
        return page
    }

    suspend fun receiveTaskPointReward(taskId: Int): RequestResult<ReceiveTaskPointRewardResult> =
        repository.receiveTaskPointReward(taskId)

    /** The reader's task popup page, or null when the request fails. */
    suspend fun getTaskPage(): ReadPagePopupTaskPage? =
        (repository.getReadPagePopupTask() as? RequestResult.Success)?.value
}
