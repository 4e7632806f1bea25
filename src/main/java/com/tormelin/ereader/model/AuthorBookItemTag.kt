/*
 * Wraps the "TagName" key of one entry in an author book's tag array.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthorBookItemTag(
    @SerializedName("TagName")
    val tagName: String = "",
): Serializable
