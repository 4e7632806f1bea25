package com.tormelin.ereader.repository

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.ereader.ui.fragment.MainPopupRechargeCoinItemFragment
import com.tormelin.ereader.ui.fragment.MainPopupRechargeCoinsBundleFragment
import com.tormelin.ereader.ui.fragment.MainPopupRechargeSVIPFragment
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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

    /**
     * Shows the rewarded ad of an action link (its "position" parameter, else the reader's) and,
     * once the ad has rewarded, reports it with the link's parameters. A report the server takes
     * counts towards the reader's ad cooling and is told to the screens waiting for it: every
     * listener of "watchRewardAdReportSuccess", and those of the ad's purpose
     * ("watchRewardAdReportSuccessTarget" + watchRewardAdTarget).
     */
    fun watchRewardAd(activity: Activity, params: Map<String, String>, extraParams: LocalNdActionExtraParams) {
        val position = params["position"]?.toIntOrNull() ?: 3
        AdMobAdsUtils.showRewardedAd(activity, position) {
            CoroutineUtil.getGlobalIOCoroutineScope().launch {
                val report = HashMap(params)
                report["From"] = extraParams.watchRewardAdFrom
                report["Target"] = extraParams.watchRewardAdTarget
                if (repository.reportAdvertiseType4(report) !is RequestResult.Success) return@launch
                withContext(Dispatchers.Main) {
                    if (extraParams.watchRewardAdNeedFreeze && extraParams.watchRewardAdFrom == "readPagePopupTask") {
                        WatchAdTaskCoolingManager.watchReadPageAd()
                    }
                    LiveEventBus.get<Unit>("watchRewardAdReportSuccess").post(Unit)
                    if (extraParams.watchRewardAdTarget.isNotBlank()) {
                        LiveEventBus.get<Unit>("watchRewardAdReportSuccessTarget" + extraParams.watchRewardAdTarget).post(Unit)
                    }
                }
            }
        }
    }

    /**
     * Shows the main screen's popup the server offers: its recharge offer (SVIP, coin pack or coins
     * bundle), else its first popup ad.
     */
    fun showMainPopup(activity: FragmentActivity) {
        activity.lifecycleScope.launch {
            val page = (repository.getPopupAd() as? RequestResult.Success)?.value ?: return@launch
            val fm = activity.supportFragmentManager
            when {
                page.svipPopInfo != null -> MainPopupRechargeSVIPFragment.newInstance(page.svipPopInfo, MAIN_POPUP_SOURCE).show(fm, "mainPopupRecharge")
                page.coinItemPopInfo != null -> MainPopupRechargeCoinItemFragment.newInstance(page.coinItemPopInfo, MAIN_POPUP_SOURCE).show(fm, "mainPopupRecharge")
                page.coinsBundlePopInfo != null -> MainPopupRechargeCoinsBundleFragment.newInstance(page.coinsBundlePopInfo, MAIN_POPUP_SOURCE).show(fm, "mainPopupRecharge")
                else -> page.adList.firstOrNull()?.let { PopupAdDialog(activity, it, 1, true).apply { setOwnerActivity(activity) }.show() }
            }
        }
    }

    private const val MAIN_POPUP_SOURCE = "1"
}
