/*
 * Holds one tag of a recommended book, filled by Gson from the TagName and ActionUrl keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookDetailRecommendTag(
    @SerializedName("TagName")
    val tagName: String = "",
    @SerializedName("ActionUrl")
    val link: String = "",
) : Serializable
