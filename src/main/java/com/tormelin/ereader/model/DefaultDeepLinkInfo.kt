package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 默认的deep link配置
 */
data class DefaultDeepLinkInfo(
    @field:SerializedName(value = "Type") val type: Int = 0,
    @field:SerializedName(value = "OpenSeconds") val waitOpenSeconds: Int = 0,
    @field:SerializedName(value = "DefaultNdaction") val link: String = "",
    @field:SerializedName(value = "LinkType") val linkType: Int = 0,

    var duration: Long = 0L,
) : Serializable
