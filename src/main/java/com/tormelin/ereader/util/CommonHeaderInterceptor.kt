/*
 * Reads the identity values from the CDComponent singleton on every request, so a new login or
 * send id shows on the next call. SignatureInterceptor signs the UserId and Sid headers, so its
 * sign covers these values only when it runs after this interceptor.
 */
package com.tormelin.ereader.util

import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.AppUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the app's and the user's identity on every request as headers.
 */
class CommonHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val component = CDComponent.getInstance()
        // header() replaces any value of the same name that the request already carried.
        val request = chain.request().newBuilder()
            .header("UserId", component.userId)
            .header("Sid", component.sid)
            .header("Guid", component.guid)
            .header("LangId", component.langId.toString())
            .header("AppId", component.appId)
            .header("ProductX", component.productX)
            .header("CoreVersion", component.coreVersion)
            .header("Channel", component.channel)
            .header("Ver", AppUtil.getAppVersion(CDApplication.CONTEXT))
            .header("SendId", component.sendId)
            .build()
        return chain.proceed(request)
    }
}
