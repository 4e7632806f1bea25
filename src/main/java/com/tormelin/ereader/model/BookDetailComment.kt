/*
 * Holds a book's detail-page comments and a separate total count, which need not equal
 * commentList.size.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookDetailComment(
    @SerializedName("Comments") val commentList: ArrayList<Comment> = ArrayList(),
    @SerializedName("CommentCount") var count: Int = 0,
) : Serializable
