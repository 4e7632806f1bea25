package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The offer a recharge popup shows again after its countdown: a coin pack (refresh type 1) or a
 * coins-bundle card (type 2); null when the server has none left.
 */
data class RefreshRechargeRecommendInfo(
    @SerializedName("ChargeItem")
    val coinShopItem: CoinShopItem? = null,
    @SerializedName("CardInfo")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,
) : Serializable
