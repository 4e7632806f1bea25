/*
 * Maps a JSON result page through Gson: each SerializedName fixes the key on the wire, and since
 * every parameter has a default, a key missing from the JSON keeps that default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class CommitSubCommentResultPage(
    @SerializedName("ActionNewCount")
    val actionNewCount: Int = 0,
    @SerializedName("ActionNewCountString")
    val actionNewCountString: String = "",
    @SerializedName("ActionNewStatus")
    val actionNewStatus: Int = 0,
    @SerializedName("EnumActionNewStatus")
    val enumActionNewStatus: Int = 0,
    @SerializedName("FormList")
    val formList: ArrayList<CommitSubCommentResultForm> = arrayListOf(),
    @SerializedName("Message")
    val message: String = ""
) : Serializable
