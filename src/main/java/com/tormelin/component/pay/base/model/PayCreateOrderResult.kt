/*
 * Maps the capitalised JSON keys of an order-creation reply onto Kotlin properties through Gson.
 */
package com.tormelin.component.pay.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep an empty string or zero.
 */
data class PayCreateOrderResult(
    @SerializedName("JumpUrl") val jumpUrl : String = "",
    @SerializedName("Parameter") val parameter : String= "",
    @SerializedName("UserID") val userId : Long = 0L,
    @SerializedName("ExecType") val execType : Int = 0,
    @SerializedName("PackageName") val packageName : String = "",
    @SerializedName("ErrorMessage") val errorMessage : String = ""
)
