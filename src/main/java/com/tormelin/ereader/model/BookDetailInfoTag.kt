/*
 * Pairs a tag's display name with its action URL, both empty by default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailInfoTag(
    @SerializedName("TagName") val tagName: String = "",
    @SerializedName("ActionUrl") val link: String = ""
) : Serializable
