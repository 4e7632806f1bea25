/*
 * Holds one deserialized daily coins bundle page. Gson fills each property from the JSON key named
 * in its @SerializedName, so a Kotlin property can be renamed freely, but changing a key string
 * stops that field from being read.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Gson builds the
 * object through it, and keys missing from the JSON keep these empty values instead of null. A key
 * sent as an explicit null still overwrites its default with null.
 */
data class DailyCoinsBundlePage(
    @field:SerializedName(value = "BonusCardInfo") val bundleCardInfo: DailyCoinsBundleCardInfo = DailyCoinsBundleCardInfo(),
    @field:SerializedName(value = "RaceInfo") val raceInfoList: ArrayList<DailyCoinsBundleRaceInfo> = ArrayList(),
    @field:SerializedName(value = "ChargeBonusList") val itemList: ArrayList<DailyCoinsBundleItem> = ArrayList(),
    @field:SerializedName(value = "FreeCoinsTip") val freeCoinsTip: String = "",
    @field:SerializedName(value = "PayInfoList") val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @field:SerializedName(value = "BonusCardPowerInfo") val benefitList: ArrayList<DailyCoinsBundleBenefitItem> = ArrayList(),
    @field:SerializedName(value = "Rules") val ruleList: ArrayList<DailyCoinsBundleRule> = ArrayList(),
    @field:SerializedName(value = "PaySource") val paySource: String = "",
    @field:SerializedName(value = "IsNewResponse") val isNewResponse: Boolean = false,
    @field:SerializedName(value = "NewResponse3708") val dailyCoinsBundleBInfo: DailyCoinsBundleBInfo = DailyCoinsBundleBInfo()
) : Serializable
