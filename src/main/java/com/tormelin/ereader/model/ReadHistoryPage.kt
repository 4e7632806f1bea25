package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Description   阅读历史记录列表
 */
data class ReadHistoryPage(
    @SerializedName("ReadingHistorys")
    val itemList: ArrayList<ReadHistoryData> = arrayListOf(),
    @SerializedName("Pageinfo")
    val pageInfo: Pagination = Pagination(),
) : Serializable
