package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
  升级规则
 **/
data class AppUpdateRule(
    @SerializedName("UpdateMethod")
    val updateMethod: Int = 0,
): Serializable
