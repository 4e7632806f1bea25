/*
 * Sends analytics and business-monitoring events to an AnalyticsSaService obtained from CDRouter,
 * running nearly every report on one shared IO coroutine scope so callers are not blocked. init
 * must run first; until it sets mAnalyticsService, the service-backed reports do nothing because
 * each call goes through a safe call. Map inputs are turned into JSON strings with GsonUtil before
 * hand-off, and blank or empty inputs are dropped on the caller's thread before any launch. HTTP
 * failures are sorted in reportHttpApiErrorAsync and passed to reportAppClientBiz as
 * "NetworkError" events, with a text dump of the request built by generateRequestInfo. Exceptions
 * in the business-report paths are caught and ignored.
 */
package com.tormelin.ereader.core.business

import android.content.Context

import com.tormelin.component.core.CDRouter
import com.tormelin.component.core.service.AnalyticsSaService
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.DebugUtil
import com.tormelin.ereader.core.util.GsonUtil

import java.net.HttpURLConnection
import java.nio.charset.Charset

import kotlinx.coroutines.launch

import okhttp3.Request
import okhttp3.Response

import okio.Buffer

/**
 * 神策数据上报工具类
 */
object SensorsDataHelper {
    public const val KEY_API_MONITOR = "apiMonitor"

    public const val KEY_API_NETWORK_TRACE = "apiNetworkTrace"

    //聚合时长
    public const val VALUE_TOTAL_TIME = "totaltime"

    //从哪里单击的
    public const val VALUE_FROM = "from"

    public const val KEY_READING_TIME = "ReadingTimeEvent" //阅读、听书事件名称
    public const val VALUE_DETAIL = "detail" //阅读、听书上报的参数
    public const val VALUE_BOOK_ID = "bookId" //阅读、听书上报的参数

    public const val VALUE = "value"

    public const val KEY_READING = "reading"

    /**
     * 业务数据投递
     */
    internal var mAnalyticsService: AnalyticsSaService? = null

    /**
     * One scope shared by all asynchronous reports; no launched job is awaited here, so a caller
     * cannot tell when a report has run.
     */
    private val mLoaderScope = CoroutineUtil.ioCoroutineScope("SensorsDataHelper")

    /**
     * Sets enableLog on the service before initSa, so the flag is in place when initialization
     * runs. Calling init again fetches the service again; if CDRouter yields null, every later
     * report is skipped.
     */
    fun init(context: Context, enableLog: Boolean = false) {
        mAnalyticsService = CDRouter.analyticsSaService
        mAnalyticsService?.apply {
            this.enableLog = enableLog
            initSa(context)
        }
    }

    /**
     * 上报耗时数据
     */
    fun reportCDTiming(
        position: Long,
        type: Int,
        durationInMillis: Long,
        customBizParamMap: HashMap<String, Any>? = null
    ) {
        // The lambda captures the caller's map object itself, not a copy, so changes made to it
        // after this call can still be seen by the report.
        mLoaderScope.launch {
            mAnalyticsService?.reportCDTiming(
                position, type, durationInMillis, customBizParamMap
            )
        }
    }


    fun reportPageViewLoadTiming(
        position: Long, durationInMillis: Long, customBizParamMap: HashMap<String, Any>? = null
    ) {
        // Differs from reportPageDataLoadTiming only in the fixed type value passed: 7 here, 8
        // there.
        reportCDTiming(
            position, 7, durationInMillis, customBizParamMap
        )
    }

    fun reportPageDataLoadTiming(
        position: Long, durationInMillis: Long, customBizParamMap: HashMap<String, Any>? = null
    ) {
        reportCDTiming(
            position, 8, durationInMillis, customBizParamMap
        )
    }

    fun reportCDClickPosition(position: Long) {
        mLoaderScope.launch {
            mAnalyticsService?.reportCDClickPosition(position)
        }
    }

    fun reportCDExposureWithMapList(position: Long, cdTrackPositionMapList: ArrayList<HashMap<String, Any>> = ArrayList()) {
        // Each map is serialized on its own, so two maps give a list of two JSON strings. An empty
        // list is still reported.
        mLoaderScope.launch {
            val finalList = ArrayList<String>()
            for (hashMap in cdTrackPositionMapList) {
                finalList.add(GsonUtil.toJsonStr(hashMap))
            }
            mAnalyticsService?.reportCDExposure(position, finalList)
        }
    }

    fun reportCDExposureWithMapToSingleList(position: Long, cdTrackPositionMap: Map<String, Any?> = HashMap()) {
        mLoaderScope.launch {
            // Unlike reportCDExposure(map), an empty map is not filtered out here and is still
            // serialized and sent as a one-element list.
            mAnalyticsService?.reportCDExposure(position, arrayListOf(GsonUtil.toJsonStr(cdTrackPositionMap)))
        }
    }

    /**
     * 自定义曝光数据上报
     */
    fun reportCDExposure(cdTrackPositionMap: Map<String, Any?>, valueList: ArrayList<String> = ArrayList()) {
        // The empty check runs before launch, so nothing is queued for an empty map.
        if (cdTrackPositionMap.isEmpty()) return

        mLoaderScope.launch {
            mAnalyticsService?.reportCDExposure(GsonUtil.toJsonStr(cdTrackPositionMap), valueList)
        }
    }

    /**
     * 自定义曝光数据上报
     */
    fun reportCDExposure(trackPositionJsonStr: String, valueList: ArrayList<String> = ArrayList()) {
        // isBlank also rejects strings made only of whitespace.
        if (trackPositionJsonStr.isBlank()) return

        mLoaderScope.launch {
            mAnalyticsService?.reportCDExposure(trackPositionJsonStr, valueList)
        }
    }

    /**
     * 自定义曝光数据上报
     */
    fun reportCDExposure(position: Long, valueList: ArrayList<String> = ArrayList()) {
        mLoaderScope.launch {
            mAnalyticsService?.reportCDExposure(position, valueList)
        }
    }

    fun reportCDClick(trackPositionFromServer: String?) {
        // isNullOrBlank smart-casts the value to non-null, which lets it be passed inside the
        // launched block.
        if (trackPositionFromServer.isNullOrBlank()) return

        mLoaderScope.launch {
            mAnalyticsService?.reportCDClick(trackPositionFromServer)
        }
    }

    fun reportCDClick(cdTrackPositionMap: Map<String, Any?>) {
        if (cdTrackPositionMap.isEmpty()) return

        mLoaderScope.launch {
            mAnalyticsService?.reportCDClick(GsonUtil.toJsonStr(cdTrackPositionMap))
        }
    }

    fun reportLaunch() {
        mLoaderScope.launch {
            mAnalyticsService?.reportLaunch()
        }
    }

    fun reportEvent(eventName: String, paramsMap: Map<String, Any?> = HashMap<String, Any?>()) {
        mLoaderScope.launch {
            mAnalyticsService?.reportEvent(eventName, paramsMap)
        }
    }

    fun reportLogin(userId: String) {
        mLoaderScope.launch {
            mAnalyticsService?.reportLogin(userId)
        }
    }

    fun reportInstallation() {
        mLoaderScope.launch {
            mAnalyticsService?.reportInstallation()
        }
    }

    /**
     * 升级
     */
    fun reportUpgrade(oldVersionName: String?, oldVersionCode: String?, newVersionName: String?, newVersionCode: String?) {
        mLoaderScope.launch {
            mAnalyticsService?.reportUpgrade(oldVersionName, oldVersionCode, newVersionName, newVersionCode)
        }
    }

    /**
     *  确保上报公参
     */
    fun ensureCommonProperties() {
        // Runs on the caller's thread, unlike the other reports.
        mAnalyticsService?.ensureProperties()
    }

    /**
     * Runs any block on the shared scope; this method adds no exception handling around it.
     */
    fun executeReportAsync(block: () -> Unit) {
        mLoaderScope.launch {
            block()
        }
    }

    /**
     * 接口错误上报
     */
    fun reportHttpApiErrorAsync(request: Request, response: Response?, e: Exception?) {
        // Checks run in order: a non-null exception wins, then a missing response, then the status
        // code. For example, a 404 response with e == null is reported with bizErrorCode 404,
        // while a 200 or 302 response reports nothing.
        mLoaderScope.launch {
            try {
                if (e != null) {
                    val eMessage = DebugUtil.getStackTraceString(e)
                    // Matches on the stack-trace text, so cancelled calls whose trace contains
                    // this IOException message are not reported.
                    if (!eMessage.contains("java.io.IOException: Canceled")) {
                        val extraMap = HashMap<String, Any>()
                        extraMap["bizUrl"] = request.url.toString()
                        // The full stack trace becomes bizMsg and the request dump becomes
                        // bizContent. Referer and in-page operation are sent empty.
                        reportAppClientBiz("NetworkError",
                                           eMessage,
                                           generateRequestInfo(request),
                                           "",
                                           "",
                                           extraMap)
                    }
                } else if (response == null) {
                    val extraMap = HashMap<String, Any>()
                    extraMap["bizUrl"] = request.url.toString()
                    reportAppClientBiz("NetworkError",
                                       "接口请求响应为空",
                                       generateRequestInfo(request),
                                       "",
                                       "",
                                       extraMap)
                } else if (response.code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    val extraMap = HashMap<String, Any>()
                    extraMap["bizUrl"] = request.url.toString()
                    extraMap["bizErrorCode"] = response.code
                    reportAppClientBiz("NetworkError",
                                       "接口请求失败",
                                       generateRequestInfo(request),
                                       "",
                                       "",
                                       extraMap)
                }
            } catch (e: Exception) {
            }

        }
    }

    // 业务数据异步上报，上报异常时忽略
    fun reportAppClientBiz(
        bizType: String,
        bizMsg: String = "",
        bizContent: String = "",
        bizReferer: String = "",
        bizInPageOperation: String = "",
        customBizParamMap: HashMap<String, Any>? = null
    ) {
        // Calls from reportHttpApiErrorAsync and reportAppClientBizException reach this from
        // inside a coroutine already, so they launch a second coroutine before the service is
        // called.
        mLoaderScope.launch {
            try {
                mAnalyticsService?.reportAppClientBiz(
                    bizType, bizMsg, bizContent, bizReferer, bizInPageOperation, customBizParamMap)
            } catch (e: Throwable) {
            }
        }
    }

    fun reportAppClientBizException(
        bizType: String,
        throwable: Throwable,
        bizContent: String = "",
        bizReferer: String = "",
        bizInPageOperation: String = "",
        customBizParamMap: HashMap<String, Any>? = null,
    ) {
        // Turns the throwable into its stack-trace text and sends it as bizMsg through
        // reportAppClientBiz.
        mLoaderScope.launch {
            try {
                val eMessage = DebugUtil.getStackTraceString(throwable)
                reportAppClientBiz(bizType, eMessage, bizContent, bizReferer, bizInPageOperation, customBizParamMap)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Builds a readable dump of method, URL, headers and body for error reports. Any exception is
     * swallowed and whatever text was built so far is returned, so a failure while reading the
     * body keeps the header part but loses the params line.
     */
    internal fun generateRequestInfo(request: Request): String {
        var requestInfo = ""
        try {
            var postBodyString: String? = null
            requestInfo =
                "request: \n  method = ${request.method}\n  url = ${request.url}\n  request header = ${request.headers}"
            val requestBody = request.body
            if (requestBody != null) {
                // writeTo copies the whole request body into an in-memory okio Buffer before it is
                // decoded.
                val buffer = Buffer().also {
                    requestBody.writeTo(it)
                }
                val contentType = requestBody.contentType()
                // Uses the charset declared in the body's content type, falling back to UTF-8 when
                // there is no content type or it names no charset.
                val charset = contentType?.charset(Charset.forName("UTF-8"))
                    ?: Charset.forName("UTF-8")
                postBodyString = buffer.readString(charset)
            }
            // With no request body, postBodyString stays null and the line reads "request params =
            // null".
            requestInfo += "\n  request params = $postBodyString"
        } catch (e: Exception) {
        }
        return requestInfo
    }

}
