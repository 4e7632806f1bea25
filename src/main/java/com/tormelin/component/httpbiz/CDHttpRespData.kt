package com.tormelin.component.httpbiz

import com.google.gson.annotations.SerializedName

/**
 * The server's answer: {"StatusCode": ..., "Description": ..., "ResponseObject": ...}; 10000 is success.
 */
open class CDHttpRespData<out T>(
    @SerializedName("StatusCode")
    val statusCode: Int = 0,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("ResponseObject")
    val responseObject: T? = null
)
