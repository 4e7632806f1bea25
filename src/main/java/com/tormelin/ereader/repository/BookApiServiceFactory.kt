/*
 * A function object that returns a BookApi from CDHttpRequest.getApiService on every call.
 */
package com.tormelin.ereader.repository

import api.BookApi
import com.tormelin.component.httpbiz.CDHttpRequest

internal object BookApiServiceFactory : () -> BookApi {
    override fun invoke(): BookApi {
        return CDHttpRequest.getApiService(BookApi::class.java)
    }
}
