/*
 * Declares the Retrofit endpoints for the feedback chat; every method suspends, so callers must
 * run it inside a coroutine. Each POST takes an already built RequestBody and returns a
 * CDHttpRespData wrapper. The wrapper is typed with the page or result model where one is
 * declared, and uses a star projection where no payload type is given.
 */
package com.tormelin.component.customservice.repository

import retrofit2.http.Url
import retrofit2.http.Streaming
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.Body

import com.tormelin.component.customservice.model.PullMsgListPage
import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.component.customservice.model.SendMsgResult
import com.tormelin.component.customservice.model.WelcomeMsg
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

interface FeedbackApi {

    /**
     * Streaming keeps Retrofit from buffering the whole body in memory, so the caller reads the
     * ResponseBody as it arrives and must close it; Url takes the address at call time instead of
     * a fixed path.
     */
    @Streaming
    @GET
    suspend fun fetchUrl(@Url url: String): Response<ResponseBody>


    /**
     * These paths have no leading slash, so Retrofit resolves them relative to the base URL it was
     * built with.
     */
    @CDResponseAnnotation
    @POST("c3/v1/feedback/evaluateChat")
    suspend fun evaluateChat(@Body requestBody: RequestBody): CDHttpRespData<*>

    @CDResponseAnnotation
    @POST("c3/v1/feedback/pullMsg")
    suspend fun pullMsg(@Body requestBody: RequestBody): CDHttpRespData<PullMsgListPage>

    @CDResponseAnnotation
    @POST("c3/v1/feedback/welcomeMsg")
    suspend fun welcomeMsg(@Body requestBody: RequestBody): CDHttpRespData<WelcomeMsg>

    @CDResponseAnnotation
    @POST("c3/v1/feedback/hotProblem")
    suspend fun hotProblem(@Body requestBody: RequestBody): CDHttpRespData<QuickHelpListPage>

    @CDResponseAnnotation
    @POST("c3/v1/feedback/thumbsUp")
    suspend fun thumbsUp(@Body requestBody: RequestBody): CDHttpRespData<*>

    @CDResponseAnnotation
    @POST("c3/v1/feedback/sendMsg")
    suspend fun sendMsg(@Body requestBody: RequestBody): CDHttpRespData<SendMsgResult>

    @CDResponseAnnotation
    @POST("c3/v1/feedback/closeChat")
    suspend fun closeChat(@Body requestBody: RequestBody): CDHttpRespData<*>
}
