/*
 * Maps a JSON object that combines titles, card lists, rules, a gain object and messages, where
 * several properties are named differently from their keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * The keys "ActLeftTime", "BuyCards", "Rules" and "MsgInfos" fill actTime, activeCards,
 * dailyCoinsBundleRules and marquee, and any absent key keeps its empty default.
 */
data class DailyCoinsBundleBInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("ActLeftTime")
    val actTime: Long = 0,
    @SerializedName("Cards")
    val cards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),
    @SerializedName("BuyCards")
    val activeCards: ArrayList<ActiveCardInfo> = arrayListOf(),
    @SerializedName("Rules")
    val dailyCoinsBundleRules: ArrayList<DailyCoinsBundleRule> = arrayListOf(),
    @SerializedName("SignCardBundleInfoGain")
    val signCardBundleInfoGain: SignCardBundleInfoGain = SignCardBundleInfoGain(),
    @SerializedName("MsgInfos")
    val marquee: ArrayList<MarqueeMsg> = arrayListOf()
) : Serializable
