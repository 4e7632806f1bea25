package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The VIP reading task: read one of the books to collect its reward (collectVipTaskReward sends
 * cfgId with the book's id).
 */
data class VipTaskPage(
    @SerializedName("CfgId") val cfgId: String = "",
    @SerializedName("Title") val title: String = "",
    @SerializedName("Description") val description: String = "",
    @SerializedName("BookList") val bookList: ArrayList<VipTaskBook> = arrayListOf(),
) : Serializable
