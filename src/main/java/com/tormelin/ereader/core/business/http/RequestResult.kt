package com.tormelin.ereader.core.business.http

/**
 * The outcome of a server call: the payload with the server's description and status code, or
 * the exception that ended it.
 */
sealed class RequestResult<out T> {

    data class Success<out T>(val value: T?, val description: String? = "", val statusCode: Int = 0) : RequestResult<T>()

    data class Error(val exception: Exception) : RequestResult<Nothing>()
}
