/*
 * Holds one pulled chat message as Gson maps it from JSON through the SerializedName keys, so
 * messageType fills msgType and evaluateTags fills evaluateTagList; every field defaults to empty
 * or zero.
 */
package com.tormelin.component.customservice.model

import com.google.gson.annotations.SerializedName

data class PullMsgContent(
    @SerializedName("title") var title: String = "",
    @SerializedName("picture") var picture: String = "",
    @SerializedName("bigPicture") var bigPicture: String = "",
    @SerializedName("content") var content: String = "",
    @SerializedName("messageType") var msgType: Int = 0,
    @SerializedName("replyId") var replyId: Long = 0L,
    @SerializedName("linkUrl") var linkUrl: String = "",
    @SerializedName("replyLinkUrl") var replyLinkUrl: ArrayList<PullMsgContentReplyLinkUrl> = arrayListOf(),
    @SerializedName("evaluateTags") var evaluateTagList: ArrayList<PullMsgContentEvaluate> = arrayListOf(),

    @SerializedName("bookPic") var bookPic: String = "",
    @SerializedName("bookName") var bookName: String = "",
    @SerializedName("authorName") var authorName: String = ""
) {

    fun isEmptyContent(): Boolean {
        // True only when picture, content, bookName and linkUrl are all null or blank and
        // replyLinkUrl is null or empty, so a message carrying just a title or bigPicture still
        // counts as empty.
        return picture.isNullOrBlank() && content.isNullOrBlank() && replyLinkUrl.isNullOrEmpty() && bookName.isNullOrBlank() && linkUrl.isNullOrBlank()
    }
}
