/*
 * Describes one selectable gift count, mapping Name to content and Num to value; type separates a
 * normal entry from a custom one.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RewardGiftCountInfo(
    @SerializedName("Name")
    val content: String = "",

    @SerializedName("Num")
    var value: Int = 0,

    var type: Int = 0, // 0 normal ; 1 自定义项
) : Serializable {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_CUSTOM = 1
    }

}
