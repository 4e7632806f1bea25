/*
 * Works as a function that returns the UserApi service instance CDHttpRequest builds from the
 * interface class.
 */
package com.tormelin.ereader.repository

import api.UserApi
import com.tormelin.component.httpbiz.CDHttpRequest

/**
 * 创建[UserApi]服务实例
 */
internal object UserApiProvider : () -> UserApi {
    override fun invoke(): UserApi {
        return CDHttpRequest.getApiService(UserApi::class.java)
    }
}
