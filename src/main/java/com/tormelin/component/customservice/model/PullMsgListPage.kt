/*
 * Gson shapes for a page of pulled messages; every field has a default, so a key the server leaves
 * out reads as an empty string, zero, false or an empty content instead of failing.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/** The messages the server has for the user since the last pull, oldest first. */
data class PullMsgListPage(
    @SerializedName("msgList") val msgList: ArrayList<Msg> = arrayListOf()
) {
    data class Msg(
        @SerializedName("fromUserId") val fromUserId: String = "",
        @SerializedName("nickName") val nickname: String = "",
        @SerializedName("headUrl") val headUrl: String = "",
        @SerializedName("headFrameUrl") val headFrameUrl: String = "",
        @SerializedName("isVip") val isVip: Boolean = false,
        @SerializedName("sendTime") val sendTime: Long = 0L,
        @SerializedName("content") val content: PullMsgContent = PullMsgContent()
    )
}
