package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// 性能监控配置
data class APMConfig(
    @SerializedName("enable")
    val enable: Boolean = false, // 是否打开性能监控
    @SerializedName("url")
    val url: String = ""
) : Serializable
