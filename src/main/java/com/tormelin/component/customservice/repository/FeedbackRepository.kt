package com.tormelin.component.customservice.repository

import com.tormelin.component.httpbiz.CDHttpRequest

/** The help chat's server calls; the lambdas of this package run them. */
class FeedbackRepository {
    val api: FeedbackApi by lazy { CDHttpRequest.getApiService(FeedbackApi::class.java) }
}
