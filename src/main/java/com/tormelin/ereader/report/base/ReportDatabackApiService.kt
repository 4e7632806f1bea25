/*
 * Retrofit suspend endpoints that post a prebuilt OkHttp RequestBody. One returns a wrapped
 * DeepLinkReportResult and the other an untyped wrapped payload; both carry CDResponseAnnotation.
 */
package com.tormelin.ereader.report.base

import retrofit2.http.POST
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

internal interface ReportDatabackApiService {
    @POST("c3/v1/databack/facebookDeepLink")
    @CDResponseAnnotation
    suspend fun facebookDeepLink(@Body body: RequestBody): CDHttpRespData<DeepLinkReportResult>

    @POST("c3/v1/databack/thirdAdChannel")
    @CDResponseAnnotation
    suspend fun thirdChannel(@Body body: RequestBody): CDHttpRespData<Any>
}
