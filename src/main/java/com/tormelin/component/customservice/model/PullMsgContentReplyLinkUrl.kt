package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

/** One link under a reply: the text shown and the link it opens. */
data class PullMsgContentReplyLinkUrl(
    @SerializedName("link") var link: String = "",
    @SerializedName("text") var text: String = ""
)
