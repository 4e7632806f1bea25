/*
 * Gson-mapped result holding a reward type and reward chapter ids, both strings that default to
 * empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportAdvertiseResult(
    @SerializedName("RewardType")
    val rewardType: String = "",
    @SerializedName("RewardChapterIds")
    val rewardChapterIds: String = ""
) : Serializable
