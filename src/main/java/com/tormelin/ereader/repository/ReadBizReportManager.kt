/*
 * Sends a book's reading activity to a backend API without blocking the caller. Each public method
 * checks its inputs, puts the parameters in a map, turns it into a request body through
 * CDHttpRequest and calls one ReadingReportApi endpoint inside a coroutine on a shared IO scope.
 * Callers get no result, and exceptions inside the coroutines are caught and dropped. The
 * reading-time report also posts its parsed response on an event bus and then sends an analytics
 * event with per-chapter times.
 */
package com.tormelin.ereader.repository

import api.ReadingReportApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.ReportReadingTimeResult
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object ReadBizReportManager {
    /**
     * Created on first use and shared by every report, so several reports can run at once and none
     * of them is awaited.
     */
    private val loaderScope by lazy { CoroutineUtil.ioCoroutineScope("ReadBizReportManager") }

    /**
     * Synchronized lazy init means coroutines starting at the same moment still create only one
     * API service instance.
     */
    private val apiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ReadingReportApi::class.java)
    }

    /**
     * 点击返回键时上报返回类型
     */
    fun reportReturnTypeWhenBackPressed(bookId: String?, type: Int) {

        // A null or blank id returns before any coroutine starts, so the later cast to String
        // cannot fail.
        bookId.takeIf { it.isNullOrBlank().not() } ?: return

        loaderScope.launch {
            try {
                val paramsMap = HashMap<String, Any>()
                paramsMap["BookId"] = bookId as String
                paramsMap["Type"] = type
                val body = CDHttpRequest.createRequestBody(paramsMap)
                apiService.backReadingBook(body)
            } catch (e: Exception) {
                // 忽略上报异常
            }
        }
    }

    /**
     * 上报阅读记录
     */
    fun reportReadingRecord(bookId: String?, chapterId: String?) {

        if (bookId.isNullOrBlank() || chapterId.isNullOrBlank()) {
            return
        }
        loaderScope.launch {
            try {
                val paramsMap = HashMap<String, Any>()
                paramsMap["BookId"] = bookId as String
                paramsMap["ChapterId"] = chapterId as String
                val body = CDHttpRequest.createRequestBody(paramsMap)
                apiService.reportReadingRecord(body)
            } catch (e: Exception) {
                // 忽略上报异常
            }
        }
    }

    /**
     * 上报该书已阅读的章节列表
     */
    fun reportReadingChapterList(
        bookId: String?,
        readChapterIndexAndTimeMap: Map<String, Long>
    ) {

        if (bookId.isNullOrBlank() || readChapterIndexAndTimeMap.isEmpty()) {
            return
        }
        loaderScope.launch {
            try {
                val chapterIds = StringBuilder()
                val times = StringBuilder()
                // Chapter ids and times are appended in the same pass, so their positions match:
                // {"3"→42, "5"→90} gives ChapterIds "3,5" and times "42,90". Adding 500 before
                // dividing rounds elapsed milliseconds to the nearest second.
                readChapterIndexAndTimeMap.forEach { entry ->
                    chapterIds.append(entry.key).append(",")
                    // 13位数值视为毫秒时间戳, 换算为距今的秒数
                    val time = (if (entry.value.toString().length == 13) ((System.currentTimeMillis() - entry.value + 500) / 1000) else entry.value)
                    times.append(time).append(",")
                }
                val paramsMap = HashMap<String, Any>()
                // The early return above means bookId is non-null and non-blank here.
                paramsMap["BookId"] = bookId!!
                paramsMap["ChapterIds"] = chapterIds.removeSuffix(",").toString()
                paramsMap["times"] = times.removeSuffix(",").toString()
                val body = CDHttpRequest.createRequestBody(paramsMap)
                apiService.reportReadingChapterList(body)
            } catch (e: Exception) {
                // 忽略上报异常
            }
        }
    }

    /**
     * 上报该书阅读到的章节序号
     *
     * @param chapterIndex 从0开始
     */
    fun reportReadingChapterIndex(bookId: String?, chapterIndex: Int) {

        bookId.takeIf { it.isNullOrBlank().not() } ?: return

        loaderScope.launch {
            try {
                val paramsMap = HashMap<String, Any>()
                paramsMap["bookid"] = bookId as String
                // Converts the zero-based index to one-based, so chapter 0 is sent as 1.
                paramsMap["ChapterIndex"] = chapterIndex + 1
                val body = CDHttpRequest.createRequestBody(paramsMap)
                apiService.chapterRecord(body)
            } catch (e: Exception) {
                // 忽略上报异常
            }
        }
    }

    /** 上报该书已阅读 */
    fun reportReadingBook(bookId: String?) {

        bookId.takeIf { it.isNullOrBlank().not() } ?: return

        loaderScope.launch {
            try {
                val paramsMap = HashMap<String, Any>()
                paramsMap["BookId"] = bookId as String
                val body = CDHttpRequest.createRequestBody(paramsMap)
                apiService.reportReadingBook(body)
            } catch (e: Exception) {
                // 忽略上报异常
            }
        }
    }

    /**
     * 上报书籍阅读时长
     * @param timeInMillis 阅读时长,毫秒
     * @param chapterIdTimeMap 各章节阅读时长,毫秒
     * @param taskId 任务id
     * @param taskIsFirst 该任务是否为第一次完成
     */
    fun reportBookReadingTime(bookId: String?, timeInMillis: Long, chapterIdTimeMap: Map<String, Long>, taskId: String?, taskIsFirst: Boolean) {

        // There is no early blank check here. A null bookId makes the cast below throw, and the
        // catch absorbs it. The API call and event-bus post are skipped, but the analytics step
        // further down still runs.
        loaderScope.launch {
            // Integer division truncates, so 1999 ms becomes 1 s. The same seconds value is sent
            // to the API and as the analytics totaltime.
            val time = timeInMillis / 1000
            try {
                val paramsMap = HashMap<String, Any>()
                paramsMap["BookId"] = bookId as String
                paramsMap["Time"] = time
                // A null or blank task id is sent as "0".
                paramsMap["TaskId"] = if (taskId.isNullOrBlank()) "0" else taskId
                paramsMap["TaskIsFirst"] = if (taskIsFirst) "1" else "0" // 该任务是否为第一次完成
                val body = CDHttpRequest.createRequestBody(paramsMap)
                val resp = apiService.reportReadingTimeNew(body)
                var reportReadingTimeResult: ReportReadingTimeResult? = null
                // The result is parsed and autoLogin triggered only on status 10000. Otherwise
                // listeners get a default-constructed result.
                if (resp.statusCode == 10000) {
                    reportReadingTimeResult = resp.responseObject as ReportReadingTimeResult?
                    UserRepository.getInstance().autoLogin()
                }
                // A post happens only when the request returned. If the request throws, the outer
                // catch skips this post.
                try {
                    LiveEventBus.get<ReportReadingTimeResult>("readPageReportReadingTimeResult")
                            .post(reportReadingTimeResult ?: ReportReadingTimeResult())
                } catch (e: Exception) {
                    // 忽略通知异常
                }
            } catch (e: Exception) {
                // 忽略上报异常
            }

            // Analytics are skipped only when there is no total time and also no chapter times.
            if (timeInMillis <= 0 && chapterIdTimeMap.isEmpty()) {
                return@launch
            }

            val array = JSONArray()
            for (entry in chapterIdTimeMap.entries) {
                try {
                    // key 格式为 "bookId-chapterId"
                    val bookIdAndChapterId = entry.key.split("-")
                    // Keys that do not split into exactly two parts, such as ids containing a
                    // dash, are dropped. For example, "12-34" with 65000 ms becomes bookid "12",
                    // chapterid "34", time 65.
                    if (bookIdAndChapterId.size == 2) {
                        val obj = JSONObject()
                        obj.put ("bookid", bookIdAndChapterId[0])
                        obj.put("chapterid", bookIdAndChapterId[1])
                        obj.put("time", entry.value / 1000)
                        array.put(obj)
                    }
                } catch (e: Exception) {
                    // 跳过无法解析的条目
                }
            }

            // The analytics payload holds the chapter array as a JSON string plus the truncated
            // total seconds.
            val hashMap: HashMap<String, Any?> = HashMap<String, Any?>()
            hashMap["detail"] = array.toString()
            hashMap["totaltime"] = time
            SensorsDataHelper.reportEvent("ReadingTimeEvent", hashMap)
        }
    }
}
