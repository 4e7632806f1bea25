/*
 * Holds an active card's id, type title and expiry time, read by Gson from capitalized JSON keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ActiveCardInfo(
    // 卡代码
    @SerializedName("CardId")
    val cardId: Int = 0,

    // 类型名称
    @SerializedName("Title")
    val title: String = "",

    // 过期时间
    @SerializedName("ExpireTime")
    val expireTime: String = ""
) : Serializable
