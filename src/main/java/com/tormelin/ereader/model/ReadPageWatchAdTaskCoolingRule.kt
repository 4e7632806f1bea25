/*
 * Reads the IsOpenCooling flag and the CfgList array of cooling configs from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * coolingConfigList defaults to a new empty ArrayList, so a missing CfgList key gives an empty
 * list rather than null.
 */
data class ReadPageWatchAdTaskCoolingRule(
    @SerializedName("IsOpenCooling")
    val enableCooling: Boolean = false,
    @SerializedName("CfgList")
    val coolingConfigList: ArrayList<ReadPageWatchAdTaskCoolingConfig> = arrayListOf(),
) : Serializable
