/*
 * Wraps one page of RewardHistory entries, read from the JSON keys content and pageinfo.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RewardHistoryPage(
    @SerializedName("content")
    val itemList: ArrayList<RewardHistory> = ArrayList(),
    @SerializedName("pageinfo")
    val pageInfo: Pagination = Pagination()
) : Serializable
