package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A comment and a page of its replies (c3/v1/comment/getCommentReplyList).
 */
data class CommentReplyListPage(
    @SerializedName("Comment")
    val comment: Comment = Comment(),
    @SerializedName("ReplyList")
    val replyList: ArrayList<ReplyComment> = arrayListOf(),
    @SerializedName("PageInfo")
    val pagination: Pagination = Pagination(),
) : Serializable
