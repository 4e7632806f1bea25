package com.tormelin.component.pay.base.internal

import retrofit2.http.Url as Wwwwwwwwww_2
import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.GET as Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.FormUrlEncoded as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.FieldMap as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Field
import com.tormelin.component.http.CDHttpRetryInterceptor
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.component.pay.base.model.PayHttpRespData
import okhttp3.RequestBody

internal interface PayApiService{

    @Wwwwwwwwwwwwwwwwwwww_2
    @CDResponseAnnotation
    suspend fun callbackPurchaseHistory(@Wwwwwwwwww_2 path: String, @Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: RequestBody):String

    /**
     * Only this call carries the retry mark for CDHttpRetryInterceptor, so the order and history
     * posts are not retried by it.
     */
    @Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
    @CDHttpRetryInterceptor.NeedRetry
    suspend fun getAsString(@Wwwwwwwwww_2 path: String): String

    /**
     * Unlike callbackPurchaseHistory, this passes responseObjectToString = true and sends the
     * fields map as parameters.
     */
    @Wwwwwwwwwwwwwwwwwwww_2
    @Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun createOrder(@Wwwwwwwwww_2 path: String,@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 fields: Map<String, String>): PayHttpRespData

    /**
     * Reports a Google Play purchase (receipt: its JSON in Base64); the server answers "1" once it
     * has it.
     */
    @Wwwwwwwwwwwwwwwwwwww_2
    @Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
    suspend fun callbackPurchase(
        @Wwwwwwwwww_2 url: String,
        @Field("orderId") orderId: String,
        @Field("receipt") receipt: String,
        @Field("signature") signature: String
    ): String
}
