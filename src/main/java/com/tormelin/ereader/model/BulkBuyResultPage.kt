package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description 整本续购结果
 */
data class BulkBuyResultPage(
    @SerializedName("DownloadCount")
    val downloadCount: Int = 0,//下载的章节数
    @SerializedName("Money")
    val money: Int = 0, //已有的金币
    @SerializedName("GiftMoney")
    val giftMoney: Int = 0, //已有的赠币
    @SerializedName("Need")
    val need: Int = 0,//支付金币
    @SerializedName("BookShelfHasUpdate")
    val needFetchBookshelf: Boolean = false
) : Serializable
