/*
 * Submits a user-info change by turning the caller's key-value map into a request body for the
 * user service's modifyInfo call.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.user.User

/**
 * 修改用户信息
 */
internal class ModifyUserInfoRequest(
    private val repository: UserRepository,
    private val modifyUserInfoMap: HashMap<String, Any>
) {
    /**
     * The service response is returned as is, with no RequestResult wrapping.
     */
    suspend operator fun invoke(): CDHttpRespData<User?> {
        return repository.mUserApiService.modifyInfo(
            CDHttpRequest.createRequestBody(
                modifyUserInfoMap
            )
        )
    }
}
