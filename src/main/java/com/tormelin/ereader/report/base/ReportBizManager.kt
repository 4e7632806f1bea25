package com.tormelin.ereader.report.base

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import kotlinx.coroutines.launch

/**
 * Reports of where users come from: the install referrer, the device's ad id and the opened deep
 * links go to the server's databack calls and to analytics.
 */
object ReportBizManager {

    private const val KEY_INSTALL_REFERRER = "installReferrer"
    private const val KEY_INSTALL_REFERRER_REPORTED = "installReferrerReported"

    private val api: ReportDatabackApiService by lazy {
        CDHttpRequest.getApiService(ReportDatabackApiService::class.java)
    }

    /** Keeps the referrer the store gave at install and reports it. */
    fun onInstallReferrer(referrer: String) {
        if (referrer.isBlank()) return
        AppPreferencesHelper.sharedPrefs.putString(KEY_INSTALL_REFERRER, referrer)
        checkInstallReferrerPlayStoreApi(CDApplication.CONTEXT)
    }

    /** Reports the kept install referrer to the server once per install. */
    fun checkInstallReferrerPlayStoreApi(context: Context) {
        val prefs = AppPreferencesHelper.sharedPrefs
        val referrer = prefs.getString(KEY_INSTALL_REFERRER)
        if (referrer.isNullOrBlank() || prefs.getBoolean(KEY_INSTALL_REFERRER_REPORTED, false)) return
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            if (reportThirdChannel(mapOf("Type" to "installReferrer", "Referrer" to referrer, "Package" to context.packageName))) {
                prefs.putBoolean(KEY_INSTALL_REFERRER_REPORTED, true)
            }
        }
    }

    /** Reports the device's advertising id (Google Play services', resettable) for ad attribution; none, no report. */
    fun reportGpsAdid() {
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            val adId = try {
                AdvertisingIdClient.getAdvertisingIdInfo(CDApplication.CONTEXT).id
            } catch (e: Exception) {
                null
            } ?: return@launch
            reportThirdChannel(mapOf("Type" to "gpsAdid", "GpsAdid" to adId))
        }
    }

    suspend fun reportThirdChannel(params: Map<String, Any?>): Boolean =
        ReaderHttpRequest.httpExecute { api.thirdChannel(CDHttpRequest.createRequestBody(params)) } is RequestResult.Success

    /** Tells the server the Facebook deep link the app was opened with; answers the link to open. */
    suspend fun reportFacebookDeepLink(deepLink: String): String? {
        val result = ReaderHttpRequest.httpExecute {
            api.facebookDeepLink(CDHttpRequest.createRequestBody(mapOf("DeepLink" to deepLink)))
        }
        return (result as? RequestResult.Success)?.value?.link?.takeIf { it.isNotBlank() }
    }

    /** Reports an opened deep link (which book, where it came from, how long it took) to analytics. */
    fun reportDeepLink(
        deepLink: String,
        bookId: String,
        from: Int,
        duration: Long,
        dealtWithAssociation: Boolean,
        deepLinkType: Int,
        linkType: Int
    ) {
        SensorsDataHelper.reportEvent(
            "DeepLink",
            mapOf(
                "link" to deepLink, "bookid" to bookId, "from" to from, "duration" to duration,
                "dealt" to dealtWithAssociation, "type" to deepLinkType, "linkType" to linkType
            )
        )
    }
}
