package com.tormelin.component.customservice.repository

import retrofit2.http.Url as Wwwwwwwwww_2
import retrofit2.http.Streaming as Wwwwwwwwwwww_2
import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.GET as Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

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
     * Takes a full URL through the parameter and returns the raw Response without
     * CDResponseAnnotation, so callers must check the status and read the body themselves.
     */
    @Wwwwwwwwwwww_2
    @Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
    suspend fun fetchUrl(@Wwwwwwwwww_2 url: String): Response<ResponseBody>


    /**
     * Every endpoint below takes an already-built RequestBody and returns CDHttpRespData. Where
     * the type is `<*>`, no payload type is declared.
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/evaluateChat")
    suspend fun evaluateChat(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<*>

    /**
     * The path strings are the only link to the server routes, so they must match it exactly.
     */
    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/pullMsg")
    suspend fun pullMsg(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<PullMsgListPage>

    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/welcomeMsg")
    suspend fun welcomeMsg(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<WelcomeMsg>

    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/hotProblem")
    suspend fun hotProblem(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<QuickHelpListPage>

    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/thumbsUp")
    suspend fun thumbsUp(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<*>

    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/sendMsg")
    suspend fun sendMsg(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<SendMsgResult>

    @CDResponseAnnotation
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/feedback/closeChat")
    suspend fun closeChat(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 requestBody: RequestBody): CDHttpRespData<*>
}
