/*
 * Loads the welcome message by posting an argument-free request body to welcomeMsg via the
 * repository's api and returning the wrapped WelcomeMsg as received.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.model.WelcomeMsg
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData

class WelcomeMsgLambda(private val repository: FeedbackRepository) {

    suspend operator fun invoke(): CDHttpRespData<WelcomeMsg> {
        return repository.api.welcomeMsg(CDHttpRequest.createRequestBody())
    }
}
