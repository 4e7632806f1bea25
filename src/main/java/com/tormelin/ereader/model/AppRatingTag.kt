/*
 * Gson fills id and label from a tag object's "Id" and "Name" keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppRatingTag(
    @SerializedName("Id")
    val id: Long = 0,
    @SerializedName("Name")
    val label: String = "",
): Serializable
