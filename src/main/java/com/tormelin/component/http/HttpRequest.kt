/*
 * Builds API services and JSON request bodies for the app's calls.
 */
package com.tormelin.component.http

import okhttp3.RequestBody

interface HttpRequest {
    fun <T> getApiService(c: Class<T>): T

    fun createRequestBody(params: Map<out String?, Any?>? = null): RequestBody
}
