package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/** A tag the user may pick when rating the chat. */
data class PullMsgContentEvaluate(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("name") var name: String = ""
)
