package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/** The greeting of the chat and the service account that answers it. */
data class WelcomeMsg(
    @SerializedName("userId") val userId: String = "",
    @SerializedName("nickName") val nickname: String = "",
    @SerializedName("headUrl") val headUrl: String = "",
    @SerializedName("headFrameUrl") val headFrameUrl: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("content") val content: String = ""
)
