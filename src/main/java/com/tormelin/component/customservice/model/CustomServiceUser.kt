package com.tormelin.component.customservice.model

/** One side of a conversation. */
data class CustomServiceUser(
    val userId: String,
    val nickname: String,
    val headUrl: String,
    val headFrameUrl: String
)
