/*
 * Gson model for one recommended-book tag; tagName defaults to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterEndBookRecommendInfoInfoTag(
    @SerializedName("TagName")
    val tagName: String = ""
) : Serializable
