package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The coin packet offered in the user centre: coins now and before, the bonus text, and the time
 * left on the offer.
 */
data class UserWelfarePackageInfo(
    @SerializedName("Title")
    val title: String? = "",
    @SerializedName("BtnName")
    val btnName: String? = "",
    @SerializedName("NdAction")
    val ndAction: String? = "",
    @SerializedName("Total")
    val total: Int = 0,
    @SerializedName("TotalOrigin")
    val totalOrigin: Int = 0,
    @SerializedName("BonusProportion")
    val bonusProportion: String? = "",
    @SerializedName("LimitTimeSeconds")
    val limitTimeSeconds: Long = 0,
    @SerializedName("NeedExpose")
    val needExpose: Boolean = false
) : Serializable
