/*
 * Holds recharge offers for the chapter prompt as a Gson-mapped list of items, a tracking position
 * and popup wording, each defaulting to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class ChapterPreviewRechargeBuyNowInfo(
    @SerializedName("BuyList")
    val rechargeItemList: ArrayList<ChapterPreviewRechargeBuyNowItem> = arrayListOf(),
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    @SerializedName("PopWord")
    val popWord: ChapterPreviewRechargeBuyNowPopWord = ChapterPreviewRechargeBuyNowPopWord()
) : Serializable {

}
