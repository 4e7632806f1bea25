package com.tormelin.ereader.push.base

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

internal interface PushApiService {
    /** Registers the device's push token (Token, PushType: 2 is Firebase) for the user. */
    @POST("c3/v1/push/registerToken")
    @CDResponseAnnotation
    suspend fun registerToken(@Body body: RequestBody): CDHttpRespData<Any>
}
