/*
 * Gathers one reward response: coin and point balances, the gift, record and count lists, and the
 * author info. Every field has a default, so a key missing from the JSON leaves an empty list,
 * zero or blank author instead of null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class RewardGiftPage(
    /**
     * 用户金币余额
     */
    @SerializedName("CoinsBalance")
    val coinsBalance: Int = 0,

    /**
     * 积分余额
     */
    @SerializedName("PointsBalance")
    val pointsBalance: Int = 0,

    @SerializedName("GiftList")
    val giftList: ArrayList<RewardGiftInfo> = ArrayList(),

    @SerializedName("RecordList")
    val giftRecordList: ArrayList<RewardGiftRecordInfo> = ArrayList(),

    @SerializedName("NumList")
    val giftCountList: ArrayList<RewardGiftCountInfo> = ArrayList(),

    @SerializedName("AuthorInfo")
    val authorInfo: RewardAuthorInfo = RewardAuthorInfo()
) : Serializable
