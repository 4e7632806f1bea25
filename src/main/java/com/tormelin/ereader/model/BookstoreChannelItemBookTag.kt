/*
 * Holds one book tag name read by Gson from the TagName key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookstoreChannelItemBookTag(
    @SerializedName("TagName")
    val tagName: String = ""
) : Serializable
