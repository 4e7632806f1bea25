package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书架看广告任务信息: progress counts watched ads out of progressAll; the subtitle is HTML.
 */
data class BookshelfWatchAdTaskInfo(
    @SerializedName("TaskId")
    val taskId: Int = 0,
    @SerializedName("Title")
    val taskTitle: String = "",
    @SerializedName("SubTitle")
    val taskSubTitle: String = "",
    @SerializedName("PointStr")
    val pointStr: String = "",
    @SerializedName("CanReceiveStr")
    val canReceiveStr: String = "",
    @SerializedName("WatchLink")
    val watchLink: String = "",
    @SerializedName("CanReceive")
    val canReceiveBonus: Boolean = false,
    @SerializedName("Progress")
    val progress: Int = 0,
    @SerializedName("ProgressAll")
    val progressAll: Int = 0
) : Serializable
