/*
 * Declares Retrofit POST endpoints that send reading activity to the server: the book being read,
 * its chapter list, reading time, returning to a book, chapter progress and reading records. Each
 * call is a suspend function that takes a prebuilt RequestBody and returns CDHttpRespData.
 */
package api

import retrofit2.http.POST
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.ReportReadingTimeResult

import okhttp3.RequestBody

/**
 * Only reportReadingTimeNew declares a typed result. The other five use a star projection, so
 * callers read no typed data from them.
 */
interface ReadingReportApi {

    @POST("c3/v1/databack/reportReadingBook")
    @CDResponseAnnotation
    suspend fun reportReadingBook(@Body body: RequestBody): CDHttpRespData<*>

    @POST("c3/v1/databack/reportReadingChapterList")
    @CDResponseAnnotation
    suspend fun reportReadingChapterList(@Body body: RequestBody): CDHttpRespData<*>

    @POST("c3/v1/databack/reportReadingTimeNew")
    @CDResponseAnnotation
    suspend fun reportReadingTimeNew(@Body body: RequestBody): CDHttpRespData<ReportReadingTimeResult>

    @POST("c3/v1/databack/backReadingBook")
    @CDResponseAnnotation
    suspend fun backReadingBook(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * This path is under shelfbook/, while the other calls here use databack/.
     */
    @POST("c3/v1/shelfbook/chapterRecord")
    @CDResponseAnnotation
    suspend fun chapterRecord(@Body body: RequestBody): CDHttpRespData<*>

    @POST("c3/v1/databack/reportReadingRecord")
    @CDResponseAnnotation
    suspend fun reportReadingRecord(@Body body: RequestBody): CDHttpRespData<*>
}
