/*
 * Reports a completed Google Play purchase to the backend as a GET url carrying the order id and
 * the Base64-encoded purchase JSON and signature. It makes up to three attempts and reports each
 * failed one through PayUtil before pausing.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.internal.PayApiService
import kotlinx.coroutines.delay

/**
 * 上报订单的协程包装类
 */
class ReportOrderCoroutine(private val baseUrl: String, private val cdOrderId: String,
                           private val originalJson: String, private val signature: String) {
    /**
     * @return true - 上报成功
     */
    suspend fun execute(): Boolean {
        var url = baseUrl
        // A '?' is added only when missing, so the first parameter starts with '?&'. For example,
        // base 'x' becomes 'x?&OrderId=42&GoogleData=…&Signature=…'.
        if (!baseUrl.contains("?")) {
            url = "$url?"
        }
        url = "$url&OrderId=" + cdOrderId
        url = "$url&GoogleData=" + PayUtil.base64EncodeToString(originalJson)
        url = "$url&Signature=" + PayUtil.base64EncodeToString(signature)

        val maxTry = 3
        for (i in 0 until maxTry) {
            try {
                val service = CDHttpRequest.getApiService(PayApiService::class.java)
                val result = service.getAsString(url)
                // Only the exact body 'success' counts. Any other body is reported and the request
                // is retried.
                if (result == "success") {
                    return true
                } else {
                    PayUtil.reportAppClientBiz("PayBizError", "result: $result",
                        "GooglePlay 支付成功但回传订单失败\n" +
                        "url: $baseUrl\n" +
                        "cdOrderId: $cdOrderId\n" +
                        "originalJson: $originalJson\n" +
                        "signature: $signature")
                }
            } catch (e: Exception) {
                // Exceptions are caught per attempt, so one failure does not end the loop.
                PayUtil.reportAppClientBiz("PayBizError", "resultException: " + Log.getStackTraceString(e),
                    "GooglePlay 支付成功但回传订单失败\n" +
                        "url: $baseUrl\n" +
                        "cdOrderId: $cdOrderId\n" +
                        "originalJson: $originalJson\n" +
                        "signature: $signature")
            }
            // This pause also runs after the third failure, just before returning false.
            delay(500)
        }
        return false
    }
}
