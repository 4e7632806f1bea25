/*
 * Gson-mapped set of purchased reader backgrounds plus trial state. trialInfo is nullable because
 * the response may carry no trial background, and trialTime defaults to 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class ReadBackgroundPage(
    @SerializedName("HasBuyReadBackList")
    val readBackgroundList: ArrayList<ReadBackgroundInfo> = arrayListOf(),
    /**
     * 阅读背景试用剩余时间
     */
    @SerializedName("ReadBackgroundTryUseRemainderTime")
    val trialTime: Int = 0,
    @SerializedName("ReadBackgroundTryUseInfo")
    val trialInfo: ReadBackgroundInfo? = null,
) : Serializable
