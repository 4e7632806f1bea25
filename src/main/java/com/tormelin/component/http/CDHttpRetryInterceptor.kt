package com.tormelin.component.http

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation
import java.io.IOException

/**
 * Retries a call marked @NeedRetry up to three times; a call that fails on a host of the retry
 * host map is sent once more to the mapped host.
 */
class CDHttpRetryInterceptor : Interceptor {

    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NeedRetry

    @Volatile
    var retryHostMap: Map<String, String> = emptyMap()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val needRetry = request.tag(Invocation::class.java)?.method()?.isAnnotationPresent(NeedRetry::class.java) == true
        var tries = if (needRetry) 3 else 1
        var lastError: IOException? = null
        while (tries-- > 0) {
            try {
                val response = chain.proceed(request)
                if (!needRetry || response.isSuccessful || tries == 0) return response
                response.close()
            } catch (e: IOException) {
                lastError = e
            }
        }
        val retryHost = retryHostMap[request.url.host]
        if (retryHost != null) {
            return chain.proceed(request.newBuilder().url(request.url.newBuilder().host(retryHost).build()).build())
        }
        throw lastError ?: IOException("request failed: ${request.url}")
    }
}
