package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A page of a book's comments (c3/v1/comment/bookCommentList).
 */
data class CommentListPage(
    @SerializedName("CommentList")
    val commentList: ArrayList<Comment> = arrayListOf(),
    @SerializedName("PageInfo")
    val pagination: Pagination = Pagination(),
) : Serializable
