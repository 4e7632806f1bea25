/*
 * Describes one server channel tab that Gson parses from keys like ChannelId and Title; absent
 * keys keep the empty or zero defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookstoreServerTab(
    @SerializedName("ChannelId")
    val id: Int = 0,

    @SerializedName("ChannelType")
    val channelType: Int = 0,

    @SerializedName("Title")
    val title: String = "",

    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",

    @SerializedName("ExtData")
    val extData: String = ""
) : Serializable {
    /**
     * Const values, inlined at compile time and usable without an instance.
     */
    companion object {

        /**
         * 榜单
         */
        const val TYPE_RANK = 3

        /**
         * 分类
         */
        const val TYPE_CATEGORY = 2
    }
}
