package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// 网络链路追踪配置
data class ApiNetworkTrace(
    @SerializedName("enable")
    val enable: Boolean = false, // 是否打开网络链路追踪
    @SerializedName("needDetail")
    val needDetail: Boolean = false, // 是否需要打印Detail
    @SerializedName("hostList")
    val hostList: ArrayList<String> = arrayListOf() // 需要进行链路追踪API的主机名
) : Serializable
