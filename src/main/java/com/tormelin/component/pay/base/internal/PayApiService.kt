package com.tormelin.component.pay.base.internal

import Zzzzzzzzz.Wwwwwwwwww_2
import Zzzzzzzzz.Wwwwwwwwwwwwwwwwwwww_2
import Zzzzzzzzz.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import Zzzzzzzzz.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import Zzzzzzzzz.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
import Zzzzzzzzz.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2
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
}
