package com.tormelin.ereader.report.base

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody as Wwwwwwwww_2

internal interface ReportDatabackApiService {
    /**
     * Yields the book id and link for the reported deep link. The caller builds the request body.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/facebookDeepLink")
    @CDResponseAnnotation
    suspend fun facebookDeepLink(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<DeepLinkReportResult>

    /**
     * The payload is typed Any, so no typed result data is exposed to callers.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/databack/thirdAdChannel")
    @CDResponseAnnotation
    suspend fun thirdChannel(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<Any>
}
