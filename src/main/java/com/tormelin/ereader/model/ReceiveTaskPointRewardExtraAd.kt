/*
 * Holds the extra-ad details of a task point reward. Fields map to the JSON keys named in
 * SerializedName, and the class is Serializable so it can be passed whole.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * serverReturnDescription is the only var and has no SerializedName, so it can be filled in after
 * parsing.
 */
data class ReceiveTaskPointRewardExtraAd(

    @SerializedName("HasExtraAd")
    val hasExtraAd: Boolean = false,
    @SerializedName("ExtraAdLink")
    val extraAdLink: String = "",
    @SerializedName("ExtraAdRemark")
    val extraAdRemark: String = "",
    @SerializedName("ExtraAdBlackRemark")
    val extraAdBlackRemark: String = "",
    @SerializedName("TaskNeedValue")
    val taskNeedValue: Int = 0,
    @SerializedName("JiFen")//返回可增加的点数
    val addedPoints: Int = 0,
    /**
     * 内部字段 服务器返回的描述
     */
    var serverReturnDescription: String? = null,
) : Serializable
