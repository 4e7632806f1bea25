/*
 * Declares the Retrofit endpoints the payment code calls. Each method takes its full target
 * address per call through @Url, so no path is fixed here. All are suspend functions, so they must
 * be called from a coroutine.
 */
package com.tormelin.component.pay.base.internal

import retrofit2.http.Url
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.FormUrlEncoded
import retrofit2.http.FieldMap
import retrofit2.http.Body
import retrofit2.http.Field
import com.tormelin.component.http.CDHttpRetryInterceptor
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.component.pay.base.model.PayHttpRespData
import okhttp3.RequestBody

internal interface PayApiService{

    /**
     * The RequestBody is sent as is, with no form encoding.
     */
    @POST
    @CDResponseAnnotation
    suspend fun callbackPurchaseHistory(@Url path: String, @Body body: RequestBody):String

    @GET
    @CDHttpRetryInterceptor.NeedRetry
    suspend fun getAsString(@Url path: String): String

    /**
     * Each map entry is sent as one form-encoded field.
     */
    @POST
    @FormUrlEncoded
    @CDResponseAnnotation(responseObjectToString = true)
    suspend fun createOrder(@Url path: String,@FieldMap fields: Map<String, String>): PayHttpRespData

    /**
     * Reports a Google Play purchase (receipt: its JSON in Base64); the server answers "1" once it
     * has it.
     */
    @POST
    @FormUrlEncoded
    suspend fun callbackPurchase(
        @Url url: String,
        @Field("orderId") orderId: String,
        @Field("receipt") receipt: String,
        @Field("signature") signature: String
    ): String
}
