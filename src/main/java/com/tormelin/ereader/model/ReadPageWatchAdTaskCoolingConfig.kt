/*
 * Reads the WatchNum and Interval integers from JSON, and each is 0 when its key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadPageWatchAdTaskCoolingConfig(
    @SerializedName("WatchNum")
    val watchNum: Int = 0,
    @SerializedName("Interval")
    val interval: Int = 0,
) : Serializable
