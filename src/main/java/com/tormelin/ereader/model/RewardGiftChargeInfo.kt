/*
 * Carries an IsEnough flag and a button action from JSON; type has no annotation, so Gson maps it
 * from the key "type", else it stays 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RewardGiftChargeInfo(
    @SerializedName("IsEnough")
    val isEnough:Boolean = false,

    @SerializedName("BtnNdaction")
    var ndAction:String = "",

    var type: Int = 0,
):Serializable
