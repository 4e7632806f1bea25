/*
 * Gson-mapped entry point for an ad-removal benefit. isValid holds only when the flag is true and
 * both the link and the title are non-blank; the detail text is not checked.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadBookRemoveAdInfo(
    @SerializedName("IsShowDelAd")
    val showRemoveAd: Boolean = false,
    /**
     * 关闭广告权益入口跳转链接
     */
    @SerializedName("DelAdUrl")
    val removeAdUrl: String = "",
    /**
     * 关闭广告权益入口标题
     */
    @SerializedName("DelAdRemark")
    val removeAdRemark: String = "",
    /**
     * 关闭广告权益入口描述
     */
    @SerializedName("DelAdDetail")
    val removeAdDetail: String = "",
) : Serializable {

    // Gson may leave the fields null, hence the null-safe checks
    val isValid: Boolean
        get() = showRemoveAd && !(removeAdUrl as String?).isNullOrBlank() && !(removeAdRemark as String?).isNullOrBlank()
}
