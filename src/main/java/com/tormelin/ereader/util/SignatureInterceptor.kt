package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.CipherUtil
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Signs each request: the md5 of its path, user, session and body with the app key.
 */
class SignatureInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readUtf8() } ?: ""
        val sign = CipherUtil.md5(
            request.url.encodedPath + request.header("UserId").orEmpty() + request.header("Sid").orEmpty() + body + CDConfigs.APP_KEY
        )
        return chain.proceed(request.newBuilder().header("Sign", sign.orEmpty()).build())
    }
}
