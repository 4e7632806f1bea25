/*
 * Maps an author's name, tag and head image URL from Gson JSON keys; any key the JSON omits stays
 * an empty string.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthorInfo(
    @SerializedName("AuthorName")
    val authorName: String = "",
    @SerializedName("AuthorTag")
    val authorTag: String = "",
    @SerializedName("AuthorImg")
    val authorHeadImgUrl: String = "",
): Serializable
