/*
 * Gson-mapped reading task with three integers for minutes read, points and task id, each
 * defaulting to zero.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportReadingTimeReadGetPointTask(
    @SerializedName("ReadMin")
    val readMin: Int = 0,
    @SerializedName("GetPoint")
    val getPoint: Int = 0,
    @SerializedName("TaskId")
    val taskId: Int = 0
) : Serializable
