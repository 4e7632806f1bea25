/*
 * Describes one reward entry that Gson fills from the JSON keys named in each SerializedName;
 * RewardHistoryPage holds a list of these.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only giftNum is an Int, defaulting to 0; rewardNum and rewardNumStr are both strings, and every
 * string defaults to empty.
 */
data class RewardHistory(
    @SerializedName("ResName")
    val resName: String = "",
    @SerializedName("RewardNum")
    val rewardNum: String = "",
    @SerializedName("ResImg")
    val resImg: String = "",
    @SerializedName("AddTime")
    val addTime: String = "",
    @SerializedName("ActionUrl")
    val actionUrl: String = "",
    @SerializedName("AuthorName")
    val authorName: String = "",
    @SerializedName("RewardNumStr")
    val rewardNumStr: String = "",
    @SerializedName("GiftIcon")
    val giftIcon: String = "",
    @SerializedName("GiftName")
    val giftName: String = "",
    @SerializedName("GiftNum")
    val giftNum: Int = 0
) : Serializable
