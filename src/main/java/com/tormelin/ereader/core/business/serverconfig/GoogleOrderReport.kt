package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// Google 订单上报配置
data class GoogleOrderReport(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("url")
    val url: String = ""
) : Serializable
