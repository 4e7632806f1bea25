package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// H5 页面缓存配置
data class WebViewCacheConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("cacheSize")
    val cacheSize: Long = 0,
    @SerializedName("blackList")
    val blackList: List<String> = arrayListOf()
) : Serializable
