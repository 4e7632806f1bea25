/*
 * Declares the Retrofit endpoint that POSTs a caller-built RequestBody to the coupon info path and
 * receives a CouponPage wrapped in CDHttpRespData.
 */
package api

import retrofit2.http.Body
import retrofit2.http.POST

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CouponPage

import okhttp3.RequestBody

interface CouponApi {
    @POST("c3/v1/coupon/couponInfo")
    @CDResponseAnnotation()
    suspend fun couponInfo(@Body body: RequestBody): CDHttpRespData<CouponPage>
}
