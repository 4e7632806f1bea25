package api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.ReportReadingTimeResult

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * Of these calls, only reportReadingTimeNew declares a typed payload. All the others use a star
 * projection, so their bodies cannot be read as a model.
 */
interface ReadingReportApi {

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/reportReadingBook")
    @CDResponseAnnotation
    suspend fun reportReadingBook(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/reportReadingChapterList")
    @CDResponseAnnotation
    suspend fun reportReadingChapterList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    /**
     * This is the one reporting call whose result is typed, as ReportReadingTimeResult.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/reportReadingTimeNew")
    @CDResponseAnnotation
    suspend fun reportReadingTimeNew(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ReportReadingTimeResult>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/backReadingBook")
    @CDResponseAnnotation
    suspend fun backReadingBook(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    /**
     * This path is under shelfbook, unlike the databack paths in the rest of this interface.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/shelfbook/chapterRecord")
    @CDResponseAnnotation
    suspend fun chapterRecord(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/reportReadingRecord")
    @CDResponseAnnotation
    suspend fun reportReadingRecord(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>
}
