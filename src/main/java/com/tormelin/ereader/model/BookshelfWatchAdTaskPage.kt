package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架看广告任务: the task and its cooling rule.
 */
data class BookshelfWatchAdTaskPage(
    @SerializedName("TaskInfo")
    val watchAdTaskInfo: BookshelfWatchAdTaskInfo = BookshelfWatchAdTaskInfo(),
    @SerializedName("CoolingRule")
    val coolingRule: BookshelfWatchAdTaskCoolingRule = BookshelfWatchAdTaskCoolingRule()
) : Serializable
