/*
 * Pairs the LastSendOrderTime Long with a list of UnreportedThirdPayInfo items read from the Items
 * key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * If both keys are absent, the result holds zero and an empty list.
 */
data class UnreportedThirdPay(
    @SerializedName("LastSendOrderTime") val lastSendOrderTime: Long = 0L,
    @SerializedName("Items") val infoList: ArrayList<UnreportedThirdPayInfo> = arrayListOf(),
) : Serializable
