/*
 * Exception carrying an integer errorCode that stays at ERROR_UNKNOWN (-1) unless a constructor
 * supplies one. Constructors naming httpCode store it in the same field, so the code may be an app
 * code or an HTTP status, depending on the caller.
 */
package com.tormelin.ereader.core.business

open class CDException : Exception {

    open var errorCode: Int = -1


    constructor() : super() {}

    constructor(errorCode: Int) {
        this.errorCode = errorCode
    }

    constructor(httpCode: Int, message: String?) : super(message) {
        this.errorCode = httpCode
    }

    constructor(httpCode: Int, message: String?, cause: Throwable?) : super(message, cause) {
        this.errorCode = httpCode
    }

    constructor(httpCode: Int, cause: Throwable?) : super(cause) {
        this.errorCode = httpCode
    }

    constructor(cause: Throwable?) : super(cause) {}

    companion object {
        const val ERROR_UNKNOWN: Int = -1
    }
}
