package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/** The server's id of a sent message and, for a picture, where it keeps the picture. */
data class SendMsgResult(
    @SerializedName("msgId") val msgId: Long = 0L,
    @SerializedName("picture") val picture: String = ""
)
