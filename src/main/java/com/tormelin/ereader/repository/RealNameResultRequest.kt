/*
 * Fetches the user's real-name registration info with a request body built from no arguments,
 * returning the service response as is.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.user.User

/**
 * 实名认证
 */
class RealNameResultRequest(
    private val repository: UserRepository
) {
    suspend operator fun invoke(): CDHttpRespData<User?> {
        return repository.mUserApiService.getRealNameRegistrationInfo(CDHttpRequest.createRequestBody())
    }
}
