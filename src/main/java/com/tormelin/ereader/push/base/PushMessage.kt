package com.tormelin.ereader.push.base

/**
 * A push message as it reaches the app: who sent it to whom, the texts shown, and the action
 * (act) it opens.
 */
data class PushMessage(
    val msgId: String = "",
    val uid: String = "",
    val nick: String = "",
    val head: String = "",
    val toUid: String = "",
    val title: String = "",
    val msg: String = "",
    val newMsg: String = "",
    val ts: String = "",
    val type: String = "",
    val act: String = "",
    val ts2: String = "",
    val source: String = "",
    val isVip: String = "0",
    val badge: Int = 0
)
