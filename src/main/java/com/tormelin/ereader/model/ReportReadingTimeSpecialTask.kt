/*
 * Holds a special reading task's Gson-mapped state: seconds still needed against the required
 * total, a numeric status code, a title and a link; absent keys keep the declared defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportReadingTimeSpecialTask(
    /**
     * 还需要累计的阅读时长
     */
    @SerializedName("NeedSeconds")
    val needSeconds: Int = 0,

    /**
     * 特殊任务状态
     */
    @SerializedName("SpecialTaskStatus")
    val specialTaskStatus: Int = 0,

    /**
     * 任务标题
     */
    @SerializedName("Title")
    val title: String = "",

    /**
     * 跳转链接
     */
    @SerializedName("Link")
    val link: String = "",

    /**
     * 任务要求阅读时长
     */
    @SerializedName("TotalSeconds")
    val totalSeconds: Int = 0
): Serializable
