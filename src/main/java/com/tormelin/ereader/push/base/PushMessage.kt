package com.tormelin.ereader.push.base

import com.google.gson.annotations.SerializedName

/**
 * A push message as it reaches the app, under the keys of the push's data: who sent it to whom,
 * the texts shown, and the action (act) it opens.
 */
data class PushMessage(
    @SerializedName("msgid") val msgId: String = "",
    @SerializedName("uid") val uid: String = "",
    @SerializedName("nick") val nick: String = "",
    @SerializedName("head") val head: String = "",
    @SerializedName("touid") val toUid: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("msg") val msg: String = "",
    @SerializedName("newMsg") val newMsg: String = "",
    @SerializedName("ts") val ts: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("act") val act: String = "",
    @SerializedName("ts2") val ts2: String = "",
    @SerializedName("source") val source: String = "",
    @SerializedName("isvip") val isVip: String = "0",
    @SerializedName("badge") val badge: Int = 0
)
