/*
 * Groups three optional sub-results of a reading-time report, each left null when its key is
 * absent, so callers must null-check them. JSON keys differ from property names; for example,
 * ReturnPush fills returnReadRecommend.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportReadingTimeResult(
    @SerializedName("ReturnPush")
    val returnReadRecommend: ReportReadingTimeReturnRead? = null,
    @SerializedName("SpecialTask")
    val specialTask: ReportReadingTimeSpecialTask? = null,
    @SerializedName("ReadTimeTask")
    val readGetPointTask: ReportReadingTimeReadGetPointTask? = null
) : Serializable
